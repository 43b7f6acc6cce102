/*
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: it only holds the
 * signed-in user. No one is signed in until signIn, this stand-in's own call, is made (by a test
 * or the start command), as the real service's sign-in would.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
