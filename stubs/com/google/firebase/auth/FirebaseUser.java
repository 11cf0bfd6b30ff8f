/*
 * Stand-in for Firebase Authentication's FirebaseUser: a user signed in through the FirebaseAuth
 * stand-in, with a profile (display name and photo) that updateProfile changes at once.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Null until a profile update sets it. */
    public synchronized String getDisplayName() {
        return displayName;
    }

    /** Null until a profile update sets it. */
    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Changes only what the request sets, and finishes at once. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
            if (request.photoUriSet) {
                photoUrl = request.photoUri;
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
