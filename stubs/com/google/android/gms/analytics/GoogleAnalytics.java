/*
 * Small replacement for Google Analytics' GoogleAnalytics, which is not served here. It makes the
 * trackers and, as automatic activity tracking does, sends each of them a screen view when an
 * activity starts. Hits go to the log: there is no analytics server.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final List<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            tracker.sendScreenView(activity.getClass().getName());
        }
    }

    public void reportActivityStop(Activity activity) {
    }
}
