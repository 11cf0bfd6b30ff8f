/*
 * Stand-in for Firestore's DocumentSnapshot: a private copy of one document of the in-memory
 * FirebaseFirestore store as it was read. Every getter hands out a fresh copy.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    // Null for a missing document.
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** Null for a missing document. */
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }

    /** A field, or a dotted path into nested maps; null when absent. */
    public Object get(String field) {
        Object value = data;
        for (String key : field.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return FirebaseFirestore.copyValue(value);
    }

    /** Like Firestore, a field holding another type throws. */
    public String getString(String field) {
        return (String) get(field);
    }

    public boolean contains(String field) {
        Object value = data;
        for (String key : field.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(key)) {
                return false;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return true;
    }

    /**
     * Builds the model with its no-arg constructor and fills it through its one-argument setters,
     * matching document keys to setter names regardless of case (key "ClapsCount" to
     * setClapsCount). Numbers are converted to the setter's number type; keys without a setter are
     * ignored. Null for a missing document.
     */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Method method : valueType.getMethods()) {
                if (!method.getName().startsWith("set") || method.getParameterTypes().length != 1) {
                    continue;
                }
                String property = method.getName().substring(3);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    Class<?> type = method.getParameterTypes()[0];
                    if (entry.getKey().equalsIgnoreCase(property) && !(entry.getValue() == null && type.isPrimitive())) {
                        method.invoke(object, convert(entry.getValue(), type, entry.getKey()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type, String key) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        if (value == null || type.isInstance(value)) {
            return FirebaseFirestore.copyValue(value);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert a value of type "
                + value.getClass().getName() + " to " + type.getName() + " (found in field '" + key + "')");
    }
}
