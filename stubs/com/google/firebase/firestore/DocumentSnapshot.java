// Stand-in for Cloud Firestore (see FirebaseFirestore): a document as it was read.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;   // null when the document doesn't exist

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }

    // the fields mapped by name onto a new object of the class; null when the document doesn't exist
    public <T> T toObject(Class<T> valueType) {
        Gson gson = new Gson();
        return data == null ? null : gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
