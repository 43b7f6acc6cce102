// Stand-in for the Realtime Database (see FirebaseDatabase): told of each change at a path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
