// Stand-in for Unity Ads 1.x, which no registry serves and whose ad server is not here. Once
// initialised it can show, and show() plays a video through to its end, as the real SDK reports
// it to the listener.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
    private static boolean initialised = false;
    private static IUnityAdsListener listener;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialised = true;
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void changeActivity(Activity activity) {
    }

    /**
     * True on init alone; the real SDK needs a fetched ad.
     */
    public static boolean canShow() {
        return initialised;
    }

    public static boolean canShowAds() {
        return initialised;
    }

    public static boolean show() {
        if (!initialised)
            return false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted("", false);
        listener.onHide();
        return true;
    }
}
