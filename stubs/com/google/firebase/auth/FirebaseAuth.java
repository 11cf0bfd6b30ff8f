/*
 * Stand-in for Firebase Authentication: a plain e-mail sign-in with no sign-in service behind it.
 * Any non-empty password is accepted. An e-mail always gets the same uid (the first 28 hex digits
 * of the SHA-256 of the trimmed, lower-cased e-mail), and its user, with the profile updateProfile
 * set, is kept for the next sign-in of that e-mail in the same process.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    // Every user signed in during this process, by uid.
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null until a sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Finishes with the signed-in user; fails for an empty e-mail or password. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            source.setException(new IllegalArgumentException("Given String is empty or null"));
            return source.getTask();
        }
        String normalized = email.trim().toLowerCase(Locale.ROOT);
        String uid = uidOf(normalized);
        if (!users.containsKey(uid)) {
            users.put(uid, new FirebaseUser(uid, normalized));
        }
        final FirebaseUser user = users.get(uid);
        currentUser = user;
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private static String uidOf(String email) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
