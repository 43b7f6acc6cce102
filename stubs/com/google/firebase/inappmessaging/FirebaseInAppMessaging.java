/*
 * Stand-in for Firebase In-App Messaging, a messaging service that is not rebuilt here: it shows
 * no messages, so suppressing them changes nothing.
 */
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean areMessagesSuppressed) {
    }
}
