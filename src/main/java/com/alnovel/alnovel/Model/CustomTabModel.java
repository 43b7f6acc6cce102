package com.alnovel.alnovel.Model;

// One home tab: FirebaseUI fills it from a child of the Realtime Database's "Tab"
public class CustomTabModel {
    private String name, img, url;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
