// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference: one
// location in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * No key check, unlike the real one.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    /** Replaces the value here; null deletes it. */
    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonList(FirebaseDatabase.entry(path, value)));
    }

    // t and s are the one-argument writes under their shortened names; both set the value.
    public Task<Void> t(Object value) {
        return setValue(value);
    }

    public Task<Void> s(Object value) {
        return setValue(value);
    }

    /** Sets each key, a path below this location, to its value in one write; null deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<Map.Entry<List<String>, Object>> writes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.add(FirebaseDatabase.entry(FirebaseDatabase.join(path, e.getKey()), e.getValue()));
        }
        return db.write(writes);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }

    /** The listener gets the value now and again after every change here or below. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Fires inside this call, not later on the main thread.
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }
}
