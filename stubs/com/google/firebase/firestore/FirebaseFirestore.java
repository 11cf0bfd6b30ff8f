/*
 * Stand-in for Firebase Cloud Firestore: a small in-memory document store shared through
 * getInstance(). Documents live under their full paths ("Posts/p1", "Users/u1/SavedPosts/p1"), so
 * a subcollection lives on even when its parent document does not exist. Like a server, the store
 * keeps deep copies of what it is given and hands out deep copies. The system property
 * "firestore.data" names a JSON file, {"<document path>": {<fields>}, ...}, loaded at first use.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // Every document by its full path. Guarded by this.
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String file = System.getProperty("firestore.data");
            if (file != null) {
                instance.load(file);
            }
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, checkPath(path, false));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, checkPath(path, true));
    }

    /** Reads the JSON data file; a file that cannot be read stops the run. */
    private void load(String file) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> paths = root.keys(); paths.hasNext(); ) {
                String path = paths.next();
                write(checkPath(path, true), (Map<?, ?>) fromJson(root.getJSONObject(path)), false);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load firestore.data from " + file, e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : copyValue(json);
    }

    /** Trims outer slashes and checks the segments: an even count names a document, an odd one a collection. */
    static String checkPath(String path, boolean document) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        String[] segments = trimmed.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): " + path);
            }
        }
        if ((segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference: " + path + " has " + segments.length + " segments");
        }
        return trimmed;
    }

    /** Returns a copy of the document, or null when it does not exist. */
    synchronized Map<String, Object> read(String path) {
        Map<String, Object> document = documents.get(path);
        return document == null ? null : copyMap(document);
    }

    /** Returns copies of the documents directly inside a collection, by id. */
    synchronized Map<String, Map<String, Object>> readCollection(String path) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                result.put(key.substring(prefix.length()), copyMap(entry.getValue()));
            }
        }
        return result;
    }

    /** Replaces the document, or with merge, merges nested maps key by key as Firestore does. */
    synchronized void write(String path, Map<?, ?> data, boolean merge) {
        Map<String, Object> document = merge ? documents.get(path) : null;
        if (document == null) {
            document = new HashMap<>();
            documents.put(path, document);
        }
        mergeInto(document, data);
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<?, ?> data) {
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object old = target.get(key);
            if (entry.getValue() instanceof Map && old instanceof Map) {
                mergeInto((Map<String, Object>) old, (Map<?, ?>) entry.getValue());
            } else {
                target.put(key, resolve(entry.getValue(), old));
            }
        }
    }

    /** Sets one field, a dotted path into nested maps; returns false when the document is missing. */
    @SuppressWarnings("unchecked")
    synchronized boolean update(String path, String field, Object value) {
        Map<String, Object> target = documents.get(path);
        if (target == null) {
            return false;
        }
        String[] keys = field.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = target.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                target.put(keys[i], child);
            }
            target = (Map<String, Object>) child;
        }
        String last = keys[keys.length - 1];
        target.put(last, resolve(value, target.get(last)));
        return true;
    }

    /** The value to store in place of old: a FieldValue applied to old, or a copy of the value. */
    private static Object resolve(Object value, Object old) {
        return value instanceof FieldValue ? ((FieldValue) value).applyTo(old) : copyValue(value);
    }

    /**
     * Deep-copies a value into the stored form: whole numbers become Long, other numbers Double,
     * maps HashMap, lists ArrayList, and any other object (a model) a map of its getters.
     */
    static Object copyValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof FieldValue) {
            return ((FieldValue) value).applyTo(null);
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<?>) value) {
                copy.add(copyValue(element));
            }
            return copy;
        }
        return toMap(value);
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
        }
        return copy;
    }

    /**
     * Turns a model into a map through its public getters, named as Firestore names them:
     * getPostId/isX give "postId"/"x", and a leading run of capitals is lower-cased (getUID gives "uid").
     */
    static Map<String, Object> toMap(Object object) {
        if (object instanceof Map) {
            return copyMap((Map<?, ?>) object);
        }
        Map<String, Object> map = new HashMap<>();
        for (Method method : object.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                    || method.getReturnType() == void.class || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            char[] chars = name.substring(prefix).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            try {
                map.put(new String(chars), copyValue(method.invoke(object)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + name + " of " + object.getClass().getName(), e);
            }
        }
        return map;
    }

    /** A task already finished with the result, or failed when error is not null. */
    static <T> Task<T> task(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (error != null) {
            source.setException(error);
        } else {
            source.setResult(result);
        }
        return source.getTask();
    }
}
