// Stand-in for the StartApp ads SDK (see StartAppSDK): told when a rewarded video was watched.
package com.startapp.sdk.adsbase.adlisteners;

public interface VideoListener {
    void onVideoCompleted();
}
