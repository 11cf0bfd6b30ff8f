/*
 * Stand-in for Firestore's QueryDocumentSnapshot: a DocumentSnapshot of an existing document
 * returned by a Query of the in-memory FirebaseFirestore store.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
