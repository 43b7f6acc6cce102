/*
 * Checks CustomTabActivity against Firestore data: slot names and URLs come from customtab/name
 * and url_customtab/url, and customtab_tracker/<uid> keeps one "f" or "w" per slot. A tap marks
 * its slot "w", hides it and opens its URL; sixty seconds later the customtab rate is added to
 * today's income and to the balance. Failed reads must leave the screen usable.
 */
package com.alnovel.alnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CustomTabActivityTest extends AppTestBase {
    private static final String TRACKER = "customtab_tracker/" + UID;

    @Test
    public void tappedGameIsMarkedOpenedAndPaysAfterAMinute() {
        putSlots("customtab/name", "Game ");
        putSlots("url_customtab/url", "https://games.example.com/");
        // Only the customtab rate counts here: income 1 + 0.3 = 1.3 and balance 2 + 0.3 = 2.3.
        put("web_rate/taka", "web", "0.5", "customtab", "0.3");
        put(TODAY_INCOME, "income", "1");
        put(BALANCE, "taka", "2");
        CustomTabActivity games = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        idle();
        TextView second = games.findViewById(R.id.webAdsTask2);
        assertEquals("Game 2", second.getText().toString());
        // No tracker was seeded, so opening the screen writes all ten slots as "f".
        assertEquals("ffffffffff", marks(TRACKER));

        second.performClick();
        idle();

        assertEquals(View.GONE, second.getVisibility());
        assertEquals("fwffffffff", marks(TRACKER));
        // A plain ACTION_VIEW intent, since the base setup leaves no custom-tabs service to bind.
        Intent tab = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://games.example.com/2", tab.getDataString());
        assertEquals("Play game or quiz 60 second to get Taka", ShadowToast.getTextOfLatestToast());

        idleFor(60);

        assertEquals("1.3", field(TODAY_INCOME, "income"));
        assertEquals("2.3", field(BALANCE, "taka"));
        assertEquals("Congratulations, taka has been added to your account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allTenPlayedResetTheTracker() {
        // All ten marked "w" counts as done: the tracker goes back to all "f" and the slots show
        // again.
        putTracker(TRACKER, "wwwwwwwwww");
        CustomTabActivity games = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        idle();

        assertEquals("ffffffffff", marks(TRACKER));
        assertEquals(View.VISIBLE, games.findViewById(R.id.webAdsTask10).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.webAdsTask1).getVisibility());
    }

    @Test
    public void offlineOrRefusedReadsNeitherCrashNorHoldTheScreen() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        // The URL document is refused while offline, so a tap starts nothing and leaves the slot
        // visible for a retry.
        FirebaseFirestore.getInstance().refuse("url_customtab/url");
        CustomTabActivity games = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        idle();

        games.findViewById(R.id.webAdsTask2).performClick();
        idle();
        assertNull(nextStartedActivity());
        assertEquals(View.VISIBLE, games.findViewById(R.id.webAdsTask2).getVisibility());

        FirebaseFirestore.getInstance().clearPersistence();
        putSlots("url_customtab/url", "https://games.example.com/");
        // Now the URLs load but the tracker is refused: the loading dialog must still close with a
        // toast, and a tap still opens slot 2's URL.
        FirebaseFirestore.getInstance().refuse(TRACKER);
        games = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        idle();
        assertFalse(games.loadingDialog.isShowing());
        assertEquals("Could not load your tasks, please try again", ShadowToast.getTextOfLatestToast());

        games.findViewById(R.id.webAdsTask2).performClick();
        idle();
        assertEquals("https://games.example.com/2", nextStartedActivity().getDataString());
    }
}
