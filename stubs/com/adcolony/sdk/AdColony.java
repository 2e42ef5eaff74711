// Stand-in for the AdColony SDK, which no registry serves. No ad server is here, so a request
// is never filled.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    /**
     * The listener is never called, unlike the real SDK's.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return false;
    }
}
