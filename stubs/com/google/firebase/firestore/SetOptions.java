/*
 * Stand-in for Firestore's SetOptions. Only merge() is used: a set with it keeps the document's
 * keys the new data does not name, merging nested maps key by key.
 */
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
