// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError, handed to
// ValueEventListener.onCancelled (which this in-memory database never calls).
package com.google.firebase.database;

public class DatabaseError {
}
