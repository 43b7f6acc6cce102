/*
 * Stand-in for the Firebase Realtime Database, which is not served here: a small working
 * in-memory tree with the members that this app and FirebaseUI's FirebaseRecyclerAdapter call.
 * Data gets in through DatabaseReference.setValue (the app only reads; its admin writes). A
 * listener gets what is already there and then every change, on the main thread, as Firebase
 * delivers them; children come in Firebase's key order.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Gson GSON = new Gson();

    private Object root;   // nested maps, plain values at the leaves; null when empty
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    // the tree lives in memory only, so there is no disk cache to turn on
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // a copy of what stands at the path, or null
    Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    void write(String path, Object value) {
        root = replace(root, keys(path), 0, copy(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.deliver();
        }
    }

    void listen(String path, ChildEventListener childListener, ValueEventListener valueListener) {
        Registration registration = new Registration(path, childListener, valueListener);
        registrations.add(registration);
        registration.deliver();
    }

    // a registration has one of the two listeners; the other is null
    void stopListening(ChildEventListener childListener, ValueEventListener valueListener) {
        registrations.removeIf(r -> r.childListener == childListener && r.valueListener == valueListener);
    }

    // the node with the value put at keys[i..], or taken away when it is null, with emptied maps
    @SuppressWarnings("unchecked")
    private static Object replace(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = replace(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null) {
            map.remove(keys.get(i));
        } else {
            map.put(keys.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static List<String> keys(String path) {
        return path.isEmpty() ? Collections.emptyList() : Arrays.asList(path.split("/"));
    }

    // values are kept as JSON-like trees (maps, lists, strings, numbers, booleans)
    private static Object copy(Object value) {
        return GSON.fromJson(GSON.toJsonTree(value), Object.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        Map<String, Object> sorted = new TreeMap<>(FirebaseDatabase::compareKeys);
        if (node instanceof Map) {
            sorted.putAll((Map<String, Object>) node);
        }
        return sorted;
    }

    // Firebase's key order: keys that are 32-bit whole numbers first, by value, then the rest as text
    private static int compareKeys(String a, String b) {
        boolean numberA = a.matches("-?\\d{1,9}"), numberB = b.matches("-?\\d{1,9}");
        if (numberA && numberB) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return numberA != numberB ? (numberA ? -1 : 1) : a.compareTo(b);
    }

    // one listener at one path, with what it was last told
    private final class Registration {
        final String path;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;
        private Object last;
        private boolean delivered;

        Registration(String path, ChildEventListener childListener, ValueEventListener valueListener) {
            this.path = path;
            this.childListener = childListener;
            this.valueListener = valueListener;
        }

        void deliver() {
            Object before = last, now = read(path);
            boolean first = !delivered;
            last = now;
            delivered = true;
            if (valueListener != null) {
                if (first || !Objects.equals(before, now)) {
                    post(() -> valueListener.onDataChange(new DataSnapshot(new DatabaseReference(FirebaseDatabase.this, path), now)));
                }
                return;
            }
            Map<String, Object> old = children(before), current = children(now);
            for (String key : old.keySet()) {
                if (!current.containsKey(key)) {
                    post(() -> childListener.onChildRemoved(snapshot(key, old.get(key))));
                }
            }
            String previous = null;
            for (String key : current.keySet()) {
                String previousKey = previous;
                if (!old.containsKey(key)) {
                    post(() -> childListener.onChildAdded(snapshot(key, current.get(key)), previousKey));
                } else if (!old.get(key).equals(current.get(key))) {
                    post(() -> childListener.onChildChanged(snapshot(key, current.get(key)), previousKey));
                }
                previous = key;
            }
        }

        private DataSnapshot snapshot(String key, Object value) {
            return new DataSnapshot(new DatabaseReference(FirebaseDatabase.this, path.isEmpty() ? key : path + "/" + key), value);
        }

        // events reach the listener later on the main thread, unless it was removed by then
        private void post(Runnable event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (registrations.contains(this)) {
                    event.run();
                }
            });
        }
    }
}
