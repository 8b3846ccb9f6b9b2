// Stand-in for OpenCV's Android loader: loads the native library that openpnp's OpenCV package ships.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "cannot load OpenCV", e);
            return false;
        }
    }
}
