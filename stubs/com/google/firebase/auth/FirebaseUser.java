// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    /**
     * Concrete here; Firebase Auth's FirebaseUser is abstract.
     */
    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
