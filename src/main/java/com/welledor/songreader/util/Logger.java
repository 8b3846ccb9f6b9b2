/*
 * Thin wrapper over android.util.Log at debug, info and error levels under the caller's tag;
 * reportError logs at error level without a throwable.
 */
package com.welledor.songreader.util;

import android.util.Log;

/**
 * Log output of the app, by tag.
 */
public class Logger {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void reportError(String tag, String message) {
        Log.e(tag, message);
    }
}
