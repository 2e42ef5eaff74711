// Stand-in for the Wazzapps SDK, which no registry serves and whose ad server is not here.
package org.wazzapps.sdk;

import android.content.Context;

public class WazzApplication {
    public static void init(Context context, String appId) {
    }
}
