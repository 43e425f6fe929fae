// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth: anonymous sign-in on this
// device, giving a random uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    // The registered listeners under their shortened name (read by Command kind 0; none here).
    public final List<Object> c = new CopyOnWriteArrayList<>();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task is already complete on return; the real call completes later.
     */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        FirebaseUser user = currentUser;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(() -> user);
        return source.getTask();
    }

    /** Forgets the signed-in user; tests use it to start as a new user. */
    public void signOut() {
        currentUser = null;
    }
}
