/*
 * Toggles the banner view's visibility and creates an interstitial, and records in a static flag
 * that one has been made. loadAd only makes the view visible and skips a null view; hideAd sets
 * GONE, so the banner gives up its space.
 */
package com.welledor.songreader.util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows or hides the banner ad view and makes the interstitial ad.
 */
public class AdUtil {

    private static boolean initialized = false;

    public static void loadAd(AdView adView) {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideAd(AdView adView) {
        adView.setVisibility(View.GONE);
    }

    /**
     * @param showNow true shows the ad at once; false keeps it for the caller to show later
     */
    public static InterstitialAd createInterstitial(boolean showNow, Activity activity) {
        InterstitialAd interstitial = new InterstitialAd(activity);
        // The flag is set whatever showNow is and stays true for the life of the process.
        initialized = true;
        if (showNow) {
            interstitial.show();
        }
        return interstitial;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
