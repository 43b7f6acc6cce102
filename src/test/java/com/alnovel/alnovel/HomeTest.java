/*
 * Drives the launcher path: MainActivity, resolved from the manifest's launcher intent, shows the
 * signed-in user's name and creates today's income document. Further tests cover the balance from
 * tk/<uid>, with the new-user bonus and a two-decimal display in any locale. They also cover the
 * tabs from the Realtime Database "Tab" node, laid out in a two-column staggered grid that follows
 * the database only while the activity is started. The profile dialog, the notifications from
 * "all_noti" sorted newest first, and how a tab chooses between a screen and its URL are checked
 * too.
 */
package com.alnovel.alnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alnovel.alnovel.Work.AdsActivity;
import com.alnovel.alnovel.Work.MathActivity;
import com.alnovel.alnovel.Work.WebActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class HomeTest extends AppTestBase {

    /**
     * Resolved through the package manager, as the system launcher does, so it depends on the
     * manifest's launcher entry.
     */
    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Activity launch() {
        // setup() takes the activity through create, start and resume; idle() then delivers the
        // data listeners' callbacks before anything is checked.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        idle();
        return activity;
    }

    // taps the tab at the position and returns the intent it started
    private static Intent tapTab(Activity home, int position) {
        RecyclerView tabs = home.findViewById(R.id.mainRecyclerView);
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view, so
        // this works only for rows the grid has already placed.
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void putTab(String key, String name, String url) {
        Map<String, Object> tab = new HashMap<>();
        tab.put("name", name);
        tab.put("img", "android.resource://com.alnovel.alnovel/drawable/ic_bell");   // no network here
        tab.put("url", url);
        FirebaseDatabase.getInstance().getReference().child("Tab").child(key).setValue(tab);
    }

    @Test
    public void launcherShowsHomeAndStartsTodaysIncome() {
        assertEquals(MainActivity.class.getName(), launcherIntent().getComponent().getClassName());
        Activity home = launch();

        // The manifest's application class, AlnoVel, must be the one Robolectric created.
        assertTrue(home.getApplication() instanceof AlnoVel);
        assertEquals("Rahim", text(home, R.id.userName));
        // Nothing was seeded, so this "0" is the document MainActivity writes when today's income
        // is missing.
        assertEquals("0", field(TODAY_INCOME, "income"));
    }

    @Test
    public void newUserGetsBonusAndTabsFillTwoColumns() {
        putTab("1", "Payout", "https://example.com/payout");
        putTab("2", "Games", "https://example.com/games");
        putTab("3", "Help", "https://example.com/help");

        Activity home = launch();

        // With no balance document, the bonus is written as the string "01", which shows as 1.0 on
        // screen.
        assertEquals("01", field(BALANCE, "taka"));
        assertEquals("Congratulations, you got 1 Taka Bonus", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", text(home, R.id.myTaka));
        RecyclerView tabs = home.findViewById(R.id.mainRecyclerView);
        assertEquals(2, ((StaggeredGridLayoutManager) tabs.getLayoutManager()).getSpanCount());
        assertEquals(3, tabs.getAdapter().getItemCount());
        // getChildAt(1) is the second laid-out row, which must hold "Games" from key "2".
        assertEquals("Games", ((TextView) tabs.getChildAt(1).findViewById(R.id.tabLayoutName)).getText().toString());
    }

    @Test
    public void balanceShowsTwoDecimalsWithoutBonusForKnownUser() {
        put(BALANCE, "taka", "12.3456");

        Activity home = launch();

        // The display rounds 12.3456 to 12.35 while the stored string is left untouched; an
        // existing document means no bonus toast.
        assertEquals("12.35", text(home, R.id.myTaka));
        assertEquals("12.3456", field(BALANCE, "taka"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void balanceAndIncomeShowWithAPointWhereTheLocaleWritesAComma() {
        put(BALANCE, "taka", "12.3456");
        put(TODAY_INCOME, "income", "3.14159");
        Activity home = launch();

        home.findViewById(R.id.profileImg).performClick();
        idle();

        assertEquals("12.35", text(home, R.id.myTaka));
        assertEquals("3.14", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.todayIncome)).getText().toString());
    }

    @Test
    public void tabsStopFollowingTheDatabaseWhileHomeIsStopped() {
        putTab("1", "Payout", "https://example.com/payout");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        idle();
        RecyclerView tabs = controller.get().findViewById(R.id.mainRecyclerView);
        assertEquals(1, tabs.getAdapter().getItemCount());

        // While stopped, the adapter holds no items and ignores the tab written meanwhile; after
        // restart() it reloads both, giving 2.
        controller.stop();
        putTab("2", "Help", "https://example.com/help");
        idle();
        assertEquals(0, tabs.getAdapter().getItemCount());

        controller.restart();
        idle();
        assertEquals(2, tabs.getAdapter().getItemCount());
    }

    @Test
    public void photoOpensProfileWithTodaysIncomeAndCloses() {
        put(TODAY_INCOME, "income", "3.14159");
        Activity home = launch();

        home.findViewById(R.id.profileImg).performClick();
        idle();

        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        assertEquals("Rahim", ((TextView) profile.findViewById(R.id.viewUserName)).getText().toString());
        assertEquals("rahim@example.com", ((TextView) profile.findViewById(R.id.viewEmail)).getText().toString());
        // 3.14159 is shown with two decimals, 3.14.
        assertEquals("3.14", ((TextView) profile.findViewById(R.id.todayIncome)).getText().toString());
        profile.findViewById(R.id.viewClose).performClick();
        assertFalse(profile.isShowing());
    }

    @Test
    public void bellOpensNotificationsNewestFirst() {
        // The date strings use yyyy/MM/dd HH:mm:ss, so in descending order they run b, c, a: New,
        // Mid, Old.
        put("all_noti/a", "title", "Old", "des", "first news", "date", "2024/01/01 09:00:00");
        put("all_noti/b", "title", "New", "des", "latest news", "date", "2024/03/01 09:00:00");
        put("all_noti/c", "title", "Mid", "des", "middle news", "date", "2024/02/01 09:00:00");
        Activity home = launch();

        home.findViewById(R.id.notiImg).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(MyNotificationActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the notification
        // screen is built here from the captured intent.
        Activity notifications = Robolectric.buildActivity(MyNotificationActivity.class, opened).setup().get();
        idle();

        RecyclerView list = notifications.findViewById(R.id.notiRecyclerView);
        // An explicit 480 by 800 measure and layout pass makes the RecyclerView create its rows as
        // children, so they can be counted and read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.notiTitle2)).getText().toString();
        }
        assertEquals("New,Mid,Old", String.join(",", titles));
        assertEquals("latest news", ((TextView) list.getChildAt(0).findViewById(R.id.notiDes2)).getText().toString());
    }

    @Test
    public void tabsOpenTheirScreenOrTheirUrl() {
        putTab("1", "Payout", "https://example.com/payout");
        putTab("2", "Help", "https://example.com/help");
        Activity home = launch();

        // The tab named "Payout" opens PayoutActivity; a name without its own screen gets an
        // ACTION_VIEW intent for its URL.
        assertEquals(PayoutActivity.class.getName(), tapTab(home, 0).getComponent().getClassName());
        Intent plain = tapTab(home, 1);
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertEquals("https://example.com/help", plain.getDataString());
    }

    @Test
    public void bengaliTabNamesOpenTheirScreens() {
        // Five escaped names at keys 1 to 5; their URLs are not what the test checks, because each
        // name must open the screen listed at the same position below.
        putTab("1", "\u099f\u09be\u0995\u09be \u09a4\u09c1\u09b2\u09c1\u09a8", "u1");
        putTab("2", "\u09ad\u09bf\u09a1\u09bf\u0993 \u09a6\u09c7\u0996\u09c7 \u099f\u09be\u0995\u09be", "u2");
        putTab("3", "\u0997\u09a3\u09bf\u09a4 \u0995\u09b0\u09c7 \u099f\u09be\u0995\u09be", "u3");
        putTab("4", "\u0993\u09af\u09bc\u09c7\u09ac \u0995\u09b0\u09c7 \u099f\u09be\u0995\u09be", "u4");
        putTab("5", "\u0997\u09c7\u0987\u09ae \u0996\u09c7\u09b2\u09c7 \u099f\u09be\u0995\u09be", "u5");
        Activity home = launch();

        Class<?>[] screens = {PayoutActivity.class, AdsActivity.class, MathActivity.class, WebActivity.class, CustomTabActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tapTab(home, i).getComponent().getClassName());
        }
    }
}
