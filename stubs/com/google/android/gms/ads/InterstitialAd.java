/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which is not served here. A load counts as a
 * loaded ad at once; showing it uses it up and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.d("InterstitialAd", "shown: " + adUnitId);
        loaded = false;
    }
}
