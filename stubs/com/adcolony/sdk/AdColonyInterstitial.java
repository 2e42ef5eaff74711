// Stand-in for the AdColony SDK's interstitial (see AdColony): no request fills one here.
package com.adcolony.sdk;

/**
 * isExpired always true here; the SDK's turns true only once expired.
 */
public class AdColonyInterstitial {
    public boolean isExpired() {
        return true;
    }

    public boolean show() {
        return false;
    }
}
