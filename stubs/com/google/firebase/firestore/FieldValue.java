/*
 * Stand-in for Firestore's FieldValue sentinels. Only arrayUnion is used: written to a field, it
 * adds each element the field's array does not hold yet.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldValue {
    private final List<Object> elements;

    private FieldValue(List<Object> elements) {
        this.elements = elements;
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Arrays.asList(elements));
    }

    /** The new field value: old's array (or an empty one) plus the elements it lacks. */
    @SuppressWarnings("unchecked")
    Object applyTo(Object old) {
        List<Object> result = old instanceof List ? (List<Object>) FirebaseFirestore.copyValue(old) : new ArrayList<>();
        for (Object element : elements) {
            Object value = FirebaseFirestore.copyValue(element);
            if (!result.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }
}
