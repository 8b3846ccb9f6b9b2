// Stand-in for the analytics service: there is no service here, events are only logged.
package com.welledor.songreader.util;

public class AnalyticsUtil {

    private static final String TAG = "AnalyticsUtil";
    private static final Object tracker = new Object();

    public static Object getTracker() {
        return tracker;
    }

    public static void sendEvent(String category, String action) {
        Logger.logDebug(TAG, "event " + category + ": " + action);
    }
}
