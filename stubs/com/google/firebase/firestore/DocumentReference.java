// Stand-in for Cloud Firestore (see FirebaseFirestore): one document, read and written whole.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        if (firestore.refused.contains(path)) return firestore.refusal();
        return Tasks.forResult(firestore.snapshot(path));
    }

    // replaces the whole document
    public Task<Void> set(Map<String, ?> data) {
        if (firestore.refused.contains(path)) return firestore.refusal();
        // Values keep their Java types; Firestore would read an int back as a Long.
        firestore.documents.put(path, new LinkedHashMap<>(data));
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }
}
