// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase: one
// in-memory tree of values for this device, with value listeners and pending onDisconnect writes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    // Children are kept in the database's key order: keys that are integers first, by value,
    // then the other keys as strings.
    static final java.util.Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null && !x.equals(y)) return x.compareTo(y);
        if (x != null && y == null) return -1;
        if (x == null && y != null) return 1;
        return a.compareTo(b);
    };

    // The whole tree: null, a Long, Double, Boolean or String, or a map of key to child tree.
    // Maps in it are never changed; a write builds new maps along its path.
    Object root;
    private final List<Listening> listenings = new ArrayList<>();
    final List<Map.Entry<List<String>, Object>> disconnectWrites = new ArrayList<>();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private boolean firing;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Both arguments are ignored; the real one keeps one database per app and URL.
     */
    public static FirebaseDatabase getInstance(FirebaseApp app, String url) {
        return instance;
    }

    /** For tests: empties the tree and drops all listeners and pending onDisconnect writes. */
    public static void reset() {
        instance.root = null;
        instance.listenings.clear();
        instance.disconnectWrites.clear();
        instance.events.clear();
        instance.firing = false;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // Applies the writes in order (null deletes), then tells the listeners whose value changed.
    Task<Void> write(List<Map.Entry<List<String>, Object>> writes) {
        Object before = root;
        // Local clock, not the server time that ServerValue.TIMESTAMP gives in the real database.
        long now = System.currentTimeMillis();
        for (Map.Entry<List<String>, Object> w : writes) {
            root = setAt(root, w.getKey(), 0, stored(w.getValue(), now));
        }
        for (Listening l : new ArrayList<>(listenings)) {
            if (!Objects.equals(valueAt(before, l.ref.path), valueAt(root, l.ref.path))) queue(l);
        }
        // Listeners run before write returns; the real one raises events later on the main thread.
        fire();
        // Already complete on return; the real task waits for the server.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    void listen(DatabaseReference ref, ValueEventListener listener) {
        Listening l = new Listening(ref, listener);
        listenings.add(l);
        queue(l);
        fire();
    }

    void unlisten(DatabaseReference ref, ValueEventListener listener) {
        listenings.removeIf(l -> l.listener == listener && l.ref.path.equals(ref.path));
    }

    // Events carry the value of the moment they were queued and fire one after the other, so a
    // listener that writes does not see its own change before the rest got the earlier one.
    private void queue(Listening l) {
        DataSnapshot snapshot = new DataSnapshot(l.ref, valueAt(root, l.ref.path));
        events.add(() -> {
            if (listenings.contains(l)) l.listener.onDataChange(snapshot);
        });
    }

    private void fire() {
        if (firing) return;
        firing = true;
        try {
            while (!events.isEmpty()) events.poll().run();
        } finally {
            firing = false;
        }
    }

    static Map.Entry<List<String>, Object> entry(List<String> path, Object value) {
        return new AbstractMap.SimpleEntry<>(path, value);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static List<String> join(List<String> path, String more) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(more));
        return keys;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) children.putAll((Map<String, Object>) node);
        String key = path.get(depth);
        Object child = setAt(children.get(key), path, depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    // A value as the database keeps it: whole numbers as Long, other numbers as Double, maps
    // with string keys and without empty children, and ServerValue.TIMESTAMP as the time now.
    private static Object stored(Object value, long now) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.equals(ServerValue.TIMESTAMP)) return now;
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = stored(e.getValue(), now);
                if (child != null) children.put(String.valueOf(e.getKey()), child);
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e18) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        return value;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Listening {
        final DatabaseReference ref;
        final ValueEventListener listener;

        Listening(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }
}
