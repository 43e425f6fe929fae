// Stand-in for the Firebase Realtime Database context of a repo. Written in Java because the
// merged code null-checks eventTarget and then dereferences it unchecked (a platform type).
package database;

import com.google.firebase.FirebaseApp;

public class RepoContext {
    public Object connectionInfo;
    public TokenSource tokenSource;
    public TokenSource secondTokenSource;
    public EventTarget eventTarget;
    public String cacheKey;
    public FirebaseApp app;

    /**
     * Null here; the real context always hands back its platform.
     */
    public Platform platform() {
        return null;
    }
}
