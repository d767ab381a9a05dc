// Stand-in for com.google.android.gms.analytics.Tracker (the served one clashes, see GoogleAnalytics):
// keeps the hits it is sent, in order, so they can be checked; no reporting is switched on.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
