/*
 * Sends events to Google Analytics as event hits. init must run first: it stores a shared
 * GoogleAnalytics instance and a tracker built from the tracking ID in resources, with exception
 * reporting, advertising-ID collection and automatic activity tracking turned on. Until init runs,
 * send drops every event because the tracker is null.
 */
package io.ellefen.amaretto.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gay.dating.keyhole.R;

import io.ellefen.util.logging.logging.Log;

import org.json.JSONObject;

public class GoogleAnalyticsTracker implements EventListenerHolder.EventListener {

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static void init(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
       // The period is in seconds, so hits queued on the device are dispatched every 30 minutes.
       analytics.setLocalDispatchPeriod(1800);
       tracker = analytics.newTracker(context.getResources().getString(R.string.google_analytics_id));
       tracker.enableExceptionReporting(true);
       tracker.enableAdvertisingIdCollection(true);
       tracker.enableAutoActivityTracking(true);
    }
    @Override
    public void send(String category,String action, String action_, JSONObject payload) {
        // A null payload, as EventManager passes when the JSON step fails, sends no hit.
        if (payload != null) {
            Log.d("psyh", "GoogleAnalyticsTracker: " + payload.toString());
            if (tracker != null) {
                // The label carries the full JSON payload, and the action is the raw action_,
                // e.g. category "Paygate" with action "Viewed".
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(action_)
                                .setLabel(payload.toString())
                                .build()
                );
            }

        }
    }
}
