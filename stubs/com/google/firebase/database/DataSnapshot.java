// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot: the value at
// a location at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot extends links.Batch implements links.Batch.Child {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** A Long, Double, Boolean or String, a Map for a location with children, or null. */
    public Object getValue() {
        return value;
    }

    /**
     * No path check here; the real one throws DatabaseException on '.', '#', '$', '[' or ']'.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.valueAt(value, FirebaseDatabase.split(path)));
    }

    /** The node under this snapshot's parent, indexed by its key (for the inlined internals). */
    @Override
    public links.Batch.Node getNode() {
        return new links.Batch.Node(getKey());
    }

    /** Writes under this location: a child key's connection sends its value there. */
    @Override
    public links.Batch.Connections getConnections() {
        return new links.Batch.Connections() {
            @Override
            public links.Batch.Connection find(Object key) {
                return new links.Batch.Connection() {
                    @Override
                    public void send(Object value) {
                        ref.child((String) key).setValue(value);
                    }
                };
            }
        };
    }

    @Override
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
