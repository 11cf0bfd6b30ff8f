/*
 * Stand-in for Firebase Authentication's AuthResult: the result of a FirebaseAuth sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
