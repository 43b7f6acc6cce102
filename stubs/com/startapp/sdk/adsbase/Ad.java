// Stand-in for the StartApp ads SDK (see StartAppSDK): an ad that was loaded.
package com.startapp.sdk.adsbase;

public class Ad {
}
