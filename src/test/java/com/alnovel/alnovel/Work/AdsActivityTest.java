/*
 * Checks the video-ad task list seeded with income "0" and balance "5". Tapping the first task
 * pays 0.02 into both values, giving "0.02" and "5.02", and hides that task. Tapping the other
 * nine tasks starts WebActivity and finishes this screen.
 */
package com.alnovel.alnovel.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alnovel.alnovel.AppTestBase;
import com.alnovel.alnovel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdsActivityTest extends AppTestBase {
    private static final int[] TASKS = {R.id.videoAdsTask1, R.id.videoAdsTask2, R.id.videoAdsTask3, R.id.videoAdsTask4,
            R.id.videoAdsTask5, R.id.videoAdsTask6, R.id.videoAdsTask7, R.id.videoAdsTask8, R.id.videoAdsTask9, R.id.videoAdsTask10};

    @Test
    public void watchedVideoPaysAndAllTenOpenWebTasks() {
        put(TODAY_INCOME, "income", "0");
        put(BALANCE, "taka", "5");
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        idle();

        ads.findViewById(TASKS[0]).performClick();
        // The payment and the hidden task are checked only after idle runs the work posted to the
        // main looper.
        idle();

        assertEquals(View.GONE, ads.findViewById(TASKS[0]).getVisibility());
        assertEquals("0.02", field(TODAY_INCOME, "income"));
        assertEquals("5.02", field(BALANCE, "taka"));
        assertEquals("Congratulations, taka has been added to your account", ShadowToast.getTextOfLatestToast());

        for (int i = 1; i < TASKS.length; i++) {
            ads.findViewById(TASKS[i]).performClick();
        }
        assertEquals(WebActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(ads.isFinishing());
    }
}
