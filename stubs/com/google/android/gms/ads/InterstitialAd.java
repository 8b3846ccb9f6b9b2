// Stand-in for the ad service's interstitial ad: it shows no ad, it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Only logs; the real class displays the loaded ad.
     */
    public void show() {
        Log.d("InterstitialAd", "show");
    }
}
