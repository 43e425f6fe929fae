// Stand-in for Firebase Realtime Database's com.google.firebase.database.OnDisconnect: writes kept
// until cancelled.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Map;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Only records the writes and completes at once; in Firebase the server applies them when the
     * client disconnects.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            db.disconnectWrites.add(FirebaseDatabase.entry(FirebaseDatabase.join(path, e.getKey()), e.getValue()));
        }
        return done();
    }

    /** Drops the pending writes at this location and below. */
    public Task<Void> cancel() {
        db.disconnectWrites.removeIf(w -> w.getKey().size() >= path.size() && w.getKey().subList(0, path.size()).equals(path));
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
