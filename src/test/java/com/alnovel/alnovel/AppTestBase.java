/*
 * Base for the Robolectric tests. Before each test it calls clearPersistence() on Firestore, sets
 * the Realtime Database root to null, signs in user-1 as "Rahim" and makes the custom-tabs service
 * action unbindable. Its helpers turn slash paths into Firestore references, write documents whose
 * values are all strings, read them back with getResult() straight after get(), and run the main
 * looper so posted callbacks and timers fire.
 */
package com.alnovel.alnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in, empties the stand-in databases and sets the host up as a phone without a
 * custom-tabs browser. Server data is written through the stand-ins' own calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String UID = "user-1";
    /**
     * Computed once at class load in the default time zone, with the yyyy.MM.dd pattern that
     * MainActivity uses for its income document id, giving dayIncome/user-1/income/<date>.
     */
    protected static final String TODAY_INCOME = "dayIncome/" + UID + "/income/" + new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    protected static final String BALANCE = "tk/" + UID;

    @Before
    public void setUpHost() {
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signIn(new FirebaseUser(UID, "Rahim", "rahim@example.com", null));
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    // "collection/doc[/collection/doc...]"
    protected static DocumentReference doc(String path) {
        // Segments alternate collection and document, so the path needs an even count; an odd
        // count makes parts[i + 1] throw. "tk/user-1" stops after the first pair.
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref;
    }

    // writes a document of fields and values, given in pairs
    protected static void put(String path, String... fieldsAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read two at a time, so an odd count throws; set() writes the map as the
        // whole document, with every value a String.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            map.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        doc(path).set(map);
    }

    // a task document: b1 to b10 hold the prefix and the slot number
    protected static void putSlots(String path, String prefix) {
        String[] fields = new String[20];
        for (int i = 0; i < 10; i++) {
            fields[2 * i] = "b" + (i + 1);
            fields[2 * i + 1] = prefix + (i + 1);
        }
        put(path, fields);
    }

    // a tracker document: one mark ("f" or "w") a slot
    protected static void putTracker(String path, String marks) {
        String[] fields = new String[20];
        for (int i = 0; i < 10; i++) {
            fields[2 * i] = "b" + (i + 1);
            // Character i of marks goes to b(i + 1), so marks needs at least ten characters;
            // "fwffffffff" sets only b2 to "w".
            fields[2 * i + 1] = marks.substring(i, i + 1);
        }
        put(path, fields);
    }

    // a tracker's marks, b1 to b10
    protected static String marks(String path) {
        StringBuilder marks = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            marks.append(field(path, "b" + i));
        }
        return marks.toString();
    }

    protected static DocumentSnapshot read(String path) {
        return doc(path).get().getResult();
    }

    protected static String field(String path, String field) {
        return read(path).getString(field);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static Intent nextStartedActivity() {
        // Each call removes the intent it returns; null means no further activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String latestAlertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed latest dialog counts as none, so a dialog closed by its button does not
        // match a later check.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }
}
