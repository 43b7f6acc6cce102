package com.alnovel.alnovel.Model;

// One notification: NotificationFragment fills it from a document of Firestore's "all_noti"
public class NotiModel {
    private String title, des;

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
