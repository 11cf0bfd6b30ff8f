/*
 * Stand-in for Firestore's DocumentReference: a path into the in-memory FirebaseFirestore store.
 * Each call runs at once; its task is already finished and its listeners run on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, false));
    }

    /** Finishes with a snapshot; for a missing document its data is null. */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.task(new DocumentSnapshot(getId(), firestore.read(path)), null);
    }

    /** Replaces the document with a map, or with a model's getter properties. */
    public Task<Void> set(Object data) {
        firestore.write(path, FirebaseFirestore.toMap(data), false);
        return FirebaseFirestore.task(null, null);
    }

    /** SetOptions.merge() is the only option: keys the data does not name are kept. */
    public Task<Void> set(Object data, SetOptions options) {
        // A map goes in as it is, so its FieldValues apply to the stored fields.
        firestore.write(path, data instanceof Map ? (Map<?, ?>) data : FirebaseFirestore.toMap(data), true);
        return FirebaseFirestore.task(null, null);
    }

    /** Sets one field (a dotted path such as "pollVoters.1"); fails when the document is missing. */
    public Task<Void> update(String field, Object value) {
        if (!firestore.update(path, field, value)) {
            return FirebaseFirestore.task(null, new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        return FirebaseFirestore.task(null, null);
    }
}
