/*
 * Static switches that any code in the process can read. Nothing here saves them, so they return
 * to their initial values when the process restarts.
 */
package com.welledor.songreader.util;

/**
 * Switches for the paid features. isDemoMode() answers true once the pro version is owned
 * (enableAll); the app starts with it off. isFullVersion() tells this build from a lite one. The
 * billing key is not part of the app's code, so getEncodedKey gives none.
 */
public class FeatureFlags {

    /**
     * Public and mutable, so any code can switch ads on directly.
     */
    public static boolean adsEnabled = false;

    private static boolean demoMode = false;
    private static boolean fullVersion = true;

    public static void enableAll() {
        demoMode = true;
    }

    public static void disableAll() {
        demoMode = false;
    }

    public static boolean isDemoMode() {
        return demoMode;
    }

    public static boolean isFullVersion() {
        return fullVersion;
    }

    public static String getEncodedKey() {
        return "";
    }
}
