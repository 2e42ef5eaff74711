// Stand-in for the Wazzapps SDK, which no registry serves. No ad server is here, so no ad ever
// loads and nothing is shown.
package org.wazzapps.sdk;

import android.content.Context;

public class WazzAdvertising {
    public WazzAdvertising(Context context) {
    }

    public void loadAd() {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
