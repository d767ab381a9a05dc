// Stand-in for com.google.android.gms.analytics.GoogleAnalytics: the served 8.4.0 needs
// play-services-basement 8.4.0, which clashes with play-services-tasks 15.0.1. Nothing is dispatched;
// each Tracker keeps the hits it is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
