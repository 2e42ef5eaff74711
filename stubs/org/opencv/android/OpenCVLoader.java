// Stand-in for OpenCV's Android loader, whose natives do not load on a JVM: it loads the OpenCV
// that org.openpnp's package ships for this machine.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
