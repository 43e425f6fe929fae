// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError, handed to
// ValueEventListener.onCancelled (which this in-memory database never calls).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
