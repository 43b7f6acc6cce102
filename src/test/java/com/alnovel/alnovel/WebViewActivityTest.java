/*
 * Checks that WebViewActivity pays the page's web rate once the page has stayed open long enough,
 * that time spent paused does not count, and that leaving through the back dialog pays nothing.
 * Before each test, openPage seeds a rate document, today's income of "0" and a balance of "2"
 * through put, then opens the activity with PAGE as its "url" extra and idles so its startup work
 * runs. The tests advance time with idleFor and read stored values back with field, comparing them
 * as strings.
 */
package com.alnovel.alnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppTestBase {
    private static final String PAGE = "https://example.com/page";
    private ActivityController<WebViewActivity> controller;

    @Before
    public void openPage() {
        // The "web" rate of 0.5 is what the page pays: income goes from "0" to "0.5" and the
        // balance from "2" to "2.5"; the "customtab" value of 0.3 shows up in none of these
        // assertions.
        put("web_rate/taka", "web", "0.5", "customtab", "0.3");
        put(TODAY_INCOME, "income", "0");
        put(BALANCE, "taka", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle();
    }

    @Test
    public void minuteOnPagePaysRateAndOpensItInCustomTab() {
        WebView page = controller.get().findViewById(R.id.mainWebView);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        // A total of 59 still pays nothing; the single extra step below brings it to 60, which
        // triggers the payment, the ACTION_VIEW launch of the same URL and the toast.
        idleFor(59);
        assertEquals("0", field(TODAY_INCOME, "income"));

        idleFor(1);

        assertEquals("0.5", field(TODAY_INCOME, "income"));
        assertEquals("2.5", field(BALANCE, "taka"));
        Intent tab = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(PAGE, tab.getDataString());
        assertEquals("Congratulations, taka has been added to your account", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void afterPauseResumedPagePaysFortySecondsLater() {
        // There are 30 before the pause and 60 while paused, and after resuming 39 more still pay
        // nothing; only the 40th pays.
        idleFor(30);
        controller.pause();
        idleFor(60);
        controller.resume();
        idleFor(39);
        assertEquals("0", field(TODAY_INCOME, "income"));

        idleFor(1);

        assertEquals("0.5", field(TODAY_INCOME, "income"));
    }

    @Test
    public void backAsksBeforeLeavingAndLeavingPaysNothing() {
        controller.get().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exitNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        exit.findViewById(R.id.exitYes).performClick();
        assertTrue(controller.get().isFinishing());
        // Waiting well past 60 after choosing to leave checks that the timer cannot still pay once
        // the activity is finishing.
        idleFor(60);
        assertEquals("0", field(TODAY_INCOME, "income"));
        assertNull(nextStartedActivity());
    }
}
