// Stand-in for Cloud Firestore (see FirebaseFirestore): reads a collection's documents, in order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction);
    }

    // the collection's own documents in id order; with orderBy, those holding the field, sorted by it
    public Task<QuerySnapshot> get() {
        // Documents marked with refuse are still returned; this query never fails as a denied
        // Firestore read would.
        List<DocumentSnapshot> found = new ArrayList<>();
        for (String documentPath : firestore.documents.keySet()) {
            if (documentPath.startsWith(path + "/") && documentPath.lastIndexOf('/') == path.length()) {
                DocumentSnapshot snapshot = firestore.snapshot(documentPath);
                if (orderField == null || snapshot.data.get(orderField) != null) {
                    found.add(snapshot);
                }
            }
        }
        if (orderField != null) {
            Comparator<DocumentSnapshot> byField = (a, b) -> compare(a.data.get(orderField), b.data.get(orderField));
            found.sort(direction == Direction.DESCENDING ? byField.reversed() : byField);
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Values of different types throw ClassCastException here, where Firestore orders mixed
        // types by a fixed type order.
        return ((Comparable<Object>) a).compareTo(b);
    }
}
