package com.alnovel.alnovel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CustomTabActivityTest extends AppTestBase {
    private static final String TRACKER = "customtab_tracker/" + UID;

    @Test
    public void tappedGameIsMarkedOpenedAndPaysAfterAMinute() {
        putSlots("customtab/name", "Game ");
        putSlots("url_customtab/url", "https://games.example.com/");
        put("web_rate/taka", "web", "0.5", "customtab", "0.3");
        put(TODAY_INCOME, "income", "1");
        put(BALANCE, "taka", "2");
        CustomTabActivity games = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        idle();
        TextView second = games.findViewById(R.id.webAdsTask2);
        assertEquals("Game 2", second.getText().toString());
        assertEquals("ffffffffff", marks(TRACKER));

        second.performClick();
        idle();

        assertEquals(View.GONE, second.getVisibility());
        assertEquals("fwffffffff", marks(TRACKER));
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
        putTracker(TRACKER, "wwwwwwwwww");
        CustomTabActivity games = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        idle();

        assertEquals("ffffffffff", marks(TRACKER));
        assertEquals(View.VISIBLE, games.findViewById(R.id.webAdsTask10).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.webAdsTask1).getVisibility());
    }
}
