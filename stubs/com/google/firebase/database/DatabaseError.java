// Stand-in for the Realtime Database (see FirebaseDatabase): the in-memory tree refuses no read,
// so no listener is ever cancelled with one of these.
package com.google.firebase.database;

public class DatabaseError {

    public DatabaseException toException() {
        return new DatabaseException("Database error");
    }
}
