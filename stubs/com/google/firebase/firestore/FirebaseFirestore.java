/*
 * Stand-in for Cloud Firestore, which is not served here: a small working in-memory database
 * with the members this app calls. Every document lives in one map under its path
 * ("collection/doc/sub/doc"); reads and writes go straight to that map, and their results are
 * real play-services Tasks, whose listeners run on the main thread as Firestore's do.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // document path -> fields; sorted, so a collection's documents come in id order
    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    // document paths whose reads and writes fail, as when the server refuses them; set by tests
    final Set<String> refused = new HashSet<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    // a copy of the document as it is now; a missing one reads as not existing
    DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                data == null ? null : new LinkedHashMap<>(data));
    }

    // this stand-in's own call: from now on every read and write of the document fails
    public void refuse(String documentPath) {
        refused.add(documentPath);
    }

    <T> Task<T> refusal() {
        return Tasks.forException(new Exception("PERMISSION_DENIED: Missing or insufficient permissions."));
    }

    // Firestore's call drops its local copy of the data; in this stand-in that copy is all there
    // is, and the refusals go with it
    public Task<Void> clearPersistence() {
        documents.clear();
        refused.clear();
        return Tasks.forResult(null);
    }
}
