/* Small replacement for Google Analytics' Tracker, which is not served here: it logs its hits. */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    void sendScreenView(String screenName) {
        Log.i("Analytics", trackingId + " screenview " + screenName);
    }
}
