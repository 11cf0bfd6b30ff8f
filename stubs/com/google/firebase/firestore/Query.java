/*
 * Stand-in for Firestore's Query over the in-memory FirebaseFirestore store: an array-contains-any
 * filter, one orderBy, a startAfter cursor and a limit. Each call returns a new query.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private String anyField;
    private List<?> anyValues;
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private DocumentSnapshot cursor;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.anyField = anyField;
        query.anyValues = anyValues;
        query.orderField = orderField;
        query.direction = direction;
        query.cursor = cursor;
        query.limit = limit;
        return query;
    }

    /** Keeps documents whose array field holds at least one of the values. */
    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        Query query = copy();
        query.anyField = field;
        // Firestore rejects an empty values list; here it is stored and then matches no document.
        query.anyValues = (List<?>) FirebaseFirestore.copyValue(values);
        return query;
    }

    /** Orders by one field; documents lacking it are left out, and ties go by document id. */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        // A second orderBy replaces the first here, while Firestore adds it as a further sort key.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /** Starts after the given document's place in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.cursor = snapshot;
        return query;
    }

    /** The last limit called wins. */
    public Query limit(long limit) {
        Query query = copy();
        // Firestore rejects a limit below one; here 0 gives no documents and a negative one means
        // no limit.
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.readCollection(path).entrySet()) {
            QueryDocumentSnapshot snapshot = new QueryDocumentSnapshot(entry.getKey(), entry.getValue());
            if ((anyField == null || containsAny(snapshot.get(anyField)))
                    && (orderField == null || snapshot.contains(orderField))) {
                result.add(snapshot);
            }
        }
        Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                int c = orderField == null ? 0 : compareValues(a.get(orderField), b.get(orderField));
                if (c == 0) {
                    c = a.getId().compareTo(b.getId());
                }
                return direction == Direction.DESCENDING ? -c : c;
            }
        };
        Collections.sort(result, order);
        if (cursor != null) {
            List<QueryDocumentSnapshot> after = new ArrayList<>();
            for (QueryDocumentSnapshot snapshot : result) {
                if (order.compare(snapshot, cursor) > 0) {
                    after.add(snapshot);
                }
            }
            result = after;
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return FirebaseFirestore.task(new QuerySnapshot(result), null);
    }

    private boolean containsAny(Object array) {
        if (array instanceof List) {
            for (Object value : anyValues) {
                if (((List<?>) array).contains(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Orders values as Firestore does: by type first (null, boolean, number, string), then naturally. */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) {
            return c;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        // Types past string, such as timestamps, arrays and maps, share one rank and compare equal
        // here, unlike in Firestore.
        return 4;
    }
}
