// Stand-in for the StartApp ads SDK (see StartAppSDK): an ad to load and show.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private AdMode mode;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    // a plain ad: there is nothing to show here
    public static void showAd(Context context) {
    }

    // the load succeeds later, on the main thread, as the SDK reports it
    public void loadAd(AdMode adMode, AdEventListener listener) {
        mode = adMode;
        mainThread.post(() -> listener.onReceiveAd(this));
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    // a shown rewarded video is watched to the end
    public void showAd() {
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            mainThread.post(videoListener::onVideoCompleted);
        }
    }
}
