/*
 * Stand-in for the StartApp ads SDK, an ad service that is not rebuilt here: no ad content is
 * fetched or shown. StartAppAd reports a loaded ad and a completed rewarded video, so that the
 * app's reward paths run.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
