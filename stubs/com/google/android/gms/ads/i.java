// Stand-in for the ad service's interstitial ad: it shows no ad, it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class i {

    public i(Context context) {
    }

    /** Show. */
    public void b() {
        Log.d("InterstitialAd", "show");
    }
}
