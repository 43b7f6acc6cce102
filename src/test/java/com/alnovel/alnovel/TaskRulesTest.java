/*
 * Opens each task screen with rules seeded in Firestore. Field v1 of vpn/activity switches the VPN
 * check on with "yes", and an income of 50 in today's document blocks every credit. Both cases end
 * in a non-cancelable alert whose one button finishes the screen, and a blocked credit leaves
 * income and balance as they were.
 */
package com.alnovel.alnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovel.alnovel.Work.AdsActivity;
import com.alnovel.alnovel.Work.MathActivity;
import com.alnovel.alnovel.Work.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

// The rules that every task screen keeps: the VPN rule and the 50 taka a day limit
public class TaskRulesTest extends AppTestBase {
    private static final String VPN_DIALOG = "You need to use VPN app!";
    private static final String LIMIT_DIALOG = "Sorry \uD83D\uDE14";
    /**
     * The four screens that the VPN test loops over; the limit test also opens WebViewActivity
     * directly.
     */
    private static final Class<?>[] TASK_SCREENS = {AdsActivity.class, MathActivity.class, WebActivity.class, CustomTabActivity.class};

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity openTaskScreen(Class<?> screen) {
        return open((Class<? extends Activity>) screen);
    }

    // the latest dialog can't be cancelled, and its only button closes the screen
    private static void assertOkCloses(Activity screen) {
        // Needs an alert to have been shown: a null latest dialog makes the next call throw.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vpnRuleClosesScreenWhenNoVpnIsUp() {
        // The default Robolectric network reports no VPN transport, so "yes" here means the rule
        // fires.
        put("vpn/activity", "v1", "yes");

        Activity ads = open(AdsActivity.class);

        assertEquals(VPN_DIALOG, latestAlertTitle());
        assertOkCloses(ads);
        assertEquals("Connect the VPN and open the app again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vpnRuleAsksOnEveryTaskScreenOnlyWhenOnAndNoVpnIsUp() {
        for (Class<?> screen : TASK_SCREENS) {
            put("vpn/activity", "v1", "yes");
            // For each screen, "yes" must produce the closing dialog and "no" must not; the screen
            // name is the failure message.
            assertOkCloses(openTaskScreen(screen));
            put("vpn/activity", "v1", "no");
            openTaskScreen(screen);
            assertNotEquals(screen.getSimpleName(), VPN_DIALOG, latestAlertTitle());
        }

        put("vpn/activity", "v1", "yes");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Gives the active network a VPN transport; with the rule still on, no screen may show the
        // VPN dialog.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        for (Class<?> screen : TASK_SCREENS) {
            openTaskScreen(screen);
            assertNotEquals(screen.getSimpleName(), VPN_DIALOG, latestAlertTitle());
        }
    }

    @Test
    public void everyCreditStopsAtFiftyTakaADay() {
        // Income is already at the 50 limit; the balance of 7 and the rates are seeded, so a
        // credit would change them if it got through.
        put(TODAY_INCOME, "income", "50");
        put(BALANCE, "taka", "7");
        put("web_rate/taka", "web", "0.5", "customtab", "0.3");
        putSlots("url_customtab/url", "https://games.example.com/");

        AdsActivity ads = open(AdsActivity.class);
        ads.findViewById(R.id.videoAdsTask1).performClick();
        idle();
        assertEquals(LIMIT_DIALOG, latestAlertTitle());
        assertOkCloses(ads);

        MathActivity math = open(MathActivity.class);
        // The answer is computed from the two numbers on screen, so the check passes and reaches
        // the credit step.
        int sum = Integer.parseInt(((TextView) math.findViewById(R.id.sum1)).getText().toString())
                + Integer.parseInt(((TextView) math.findViewById(R.id.sum2)).getText().toString());
        ((EditText) math.findViewById(R.id.gotInput)).setText(String.valueOf(sum));
        math.findViewById(R.id.checkResult).performClick();
        idle();
        assertEquals(LIMIT_DIALOG, latestAlertTitle());
        assertOkCloses(math);

        // The web page is opened directly with a url extra; its credit falls due after 60 seconds,
        // like the custom tab's.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "https://example.com/");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        idleFor(60);
        assertEquals(LIMIT_DIALOG, latestAlertTitle());
        assertOkCloses(web);

        CustomTabActivity games = open(CustomTabActivity.class);
        games.findViewById(R.id.webAdsTask1).performClick();
        idleFor(60);
        assertEquals(LIMIT_DIALOG, latestAlertTitle());
        assertOkCloses(games);

        // None of the four attempts changed income or balance.
        assertEquals("50", field(TODAY_INCOME, "income"));
        assertEquals("7", field(BALANCE, "taka"));
    }
}
