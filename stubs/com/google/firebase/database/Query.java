// Stand-in for the Realtime Database (see FirebaseDatabase): listens at one path of the tree.
package com.google.firebase.database;

public abstract class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener, null);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, null, listener);
        return listener;
    }

    /**
     * Both overloads ignore the path and remove the listener everywhere; Firebase removes it only
     * from this location.
     */
    public void removeEventListener(ChildEventListener listener) {
        database.stopListening(listener, null);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(null, listener);
    }
}
