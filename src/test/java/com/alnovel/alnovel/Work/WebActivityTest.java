/*
 * Checks the web task list backed by the Firestore stub. Task titles and URLs come from slot
 * documents seeded with putSlots. A per-user tracker document at TRACKER holds one letter per task
 * and is read back with marks: a fresh tracker reads all "f". Tapping a task turns its letter to
 * "w", hides it and opens WebViewActivity with that task's URL. A tracker of all "w" is reset to
 * all "f" when the screen opens, and refused reads must leave the screen usable.
 */
package com.alnovel.alnovel.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnovel.alnovel.AppTestBase;
import com.alnovel.alnovel.R;
import com.alnovel.alnovel.WebViewActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends AppTestBase {
    private static final int[] TASKS = {R.id.webAdsTask1, R.id.webAdsTask2, R.id.webAdsTask3, R.id.webAdsTask4, R.id.webAdsTask5,
            R.id.webAdsTask6, R.id.webAdsTask7, R.id.webAdsTask8, R.id.webAdsTask9, R.id.webAdsTask10};
    private static final String TRACKER = "work_tracker/" + UID;

    @Test
    public void tappedTaskIsMarkedHiddenAndOpensItsPage() {
        putSlots("name/title", "Site ");
        putSlots("url_web/url", "https://example.com/");
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        idle();
        assertEquals("ffffffffff", marks(TRACKER));
        assertEquals("Site 3", ((TextView) web.findViewById(TASKS[2])).getText().toString());

        web.findViewById(TASKS[2]).performClick();
        idle();

        assertEquals(View.GONE, web.findViewById(TASKS[2]).getVisibility());
        // Only the third letter changes from f to w; the other nine stay f.
        assertEquals("ffwfffffff", marks(TRACKER));
        Intent opened = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/3", opened.getStringExtra("url"));
        // A second screen reads the same stub store, so the mark lasts: task 3 stays hidden and
        // task 4 stays visible.
        WebActivity reopened = Robolectric.buildActivity(WebActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, reopened.findViewById(TASKS[2]).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(TASKS[3]).getVisibility());
    }

    @Test
    public void allTenDoneResetTheTracker() {
        putTracker(TRACKER, "wwwwwwwwww");
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        idle();

        assertEquals("ffffffffff", marks(TRACKER));
        for (int task : TASKS) {
            assertEquals(View.VISIBLE, web.findViewById(task).getVisibility());
        }
    }

    @Test
    public void refusedReadsNeitherCrashNorHoldTheScreen() {
        // With the URL slots refused, tapping a task must start nothing and leave the task
        // visible.
        FirebaseFirestore.getInstance().refuse("url_web/url");
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        idle();

        web.findViewById(TASKS[2]).performClick();
        idle();
        assertNull(nextStartedActivity());
        assertEquals(View.VISIBLE, web.findViewById(TASKS[2]).getVisibility());

        // clearPersistence empties both the stub's documents and its refusals, so this half starts
        // with only the URL slots and a refused tracker.
        FirebaseFirestore.getInstance().clearPersistence();
        putSlots("url_web/url", "https://example.com/");
        FirebaseFirestore.getInstance().refuse(TRACKER);
        web = Robolectric.buildActivity(WebActivity.class).setup().get();
        idle();
        // A refused tracker read must close the loading dialog and show the retry toast rather
        // than leave the screen blocked.
        assertFalse(web.loadingDialog.isShowing());
        assertEquals("Could not load your tasks, please try again", ShadowToast.getTextOfLatestToast());

        // Even with no tracker loaded, a tap still opens the task's URL.
        web.findViewById(TASKS[2]).performClick();
        idle();
        assertEquals("https://example.com/3", nextStartedActivity().getStringExtra("url"));
    }
}
