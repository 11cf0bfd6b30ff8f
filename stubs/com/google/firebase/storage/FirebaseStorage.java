/*
 * Stand-in for Firebase Cloud Storage: a small in-memory byte store shared through getInstance().
 * Objects live under their full paths ("Questions/<id>", "Posts/<id>"); it starts empty.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    // A private copy of each object's bytes by path. Guarded by this, as any thread may read it.
    final Map<String, byte[]> objects = new HashMap<>();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the store. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
