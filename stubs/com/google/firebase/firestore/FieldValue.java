/*
 * Stand-in for Firestore's FieldValue sentinels. Written to a field, arrayUnion adds each element
 * the field's array does not hold yet, arrayRemove takes each element out of it, and increment
 * adds to the field's number (or starts from 0).
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FieldValue {
    private final List<Object> elements;
    private final boolean remove;
    private final Long increment;

    private FieldValue(List<Object> elements, boolean remove, Long increment) {
        this.elements = elements;
        this.remove = remove;
        this.increment = increment;
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Arrays.asList(elements), false, null);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(Arrays.asList(elements), true, null);
    }

    public static FieldValue increment(long by) {
        return new FieldValue(Collections.emptyList(), false, by);
    }

    /** The new field value: old's number plus the increment, or old's array (or an empty one) changed by the elements. */
    @SuppressWarnings("unchecked")
    Object applyTo(Object old) {
        if (increment != null) {
            return (old instanceof Number ? ((Number) old).longValue() : 0L) + increment;
        }
        List<Object> result = old instanceof List ? (List<Object>) FirebaseFirestore.copyValue(old) : new ArrayList<>();
        for (Object element : elements) {
            Object value = FirebaseFirestore.copyValue(element);
            if (remove) {
                result.removeAll(Collections.singleton(value));
            } else if (!result.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }
}
