// Stand-in for Firebase Realtime Database's com.google.firebase.database.Query: the children of a
// location ordered by one child's value, cut at an end value and to the last few.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderKey;
    private final Double end;
    private final Integer limit;

    Query(FirebaseDatabase db, List<String> path, String orderKey, Double end, Integer limit) {
        this.db = db;
        this.path = path;
        this.orderKey = orderKey;
        this.end = end;
        this.limit = limit;
    }

    /**
     * Firebase rejects a second orderBy call; here the last key simply replaces the first.
     */
    public Query orderByChild(String key) {
        return new Query(db, path, key, end, limit);
    }

    public Query endAt(double value) {
        return new Query(db, path, orderKey, value, limit);
    }

    /**
     * Firebase throws on a limit that is not positive or on a second limit; here the last call
     * wins.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, orderKey, end, limit);
    }

    /**
     * Completes at once from the in-memory tree, where Firebase may ask the server.
     */
    public Task<DataSnapshot> get() {
        Object value = FirebaseDatabase.valueAt(db.root, path);
        if (value instanceof Map && (orderKey != null || end != null || limit != null)) {
            value = select((Map<?, ?>) value);
        }
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        source.setResult(new DataSnapshot(new DatabaseReference(db, path), value));
        return source.getTask();
    }

    private Object select(Map<?, ?> children) {
        List<Map.Entry<?, ?>> entries = new ArrayList<>(children.entrySet());
        entries.sort((a, b) -> {
            int c = compare(orderValue(a), orderValue(b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare((String) a.getKey(), (String) b.getKey());
        });
        if (end != null) entries.removeIf(e -> compare(orderValue(e), end) > 0);
        if (limit != null && entries.size() > limit) {
            entries = entries.subList(entries.size() - limit, entries.size());
        }
        Map<Object, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : entries) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<?, ?> child) {
        return orderKey == null ? null : FirebaseDatabase.valueAt(child.getValue(), FirebaseDatabase.split(orderKey));
    }

    // Values sort as the database orders them: missing, false, true, numbers, strings, maps.
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
