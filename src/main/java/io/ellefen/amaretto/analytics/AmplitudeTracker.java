/*
 * Forwards analytics events to Amplitude: init sets up the shared client once with the API key
 * from resources and turns on foreground session tracking, and send copies each payload into user
 * properties before logging it as an event named by the combined action.
 */
package io.ellefen.amaretto.analytics;

import android.app.Activity;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import gay.dating.keyhole.R;

import io.ellefen.util.logging.logging.Log;

import org.json.JSONObject;

public class AmplitudeTracker implements EventListenerHolder.EventListener {

    public static void init(Activity context){
        Amplitude.getInstance()
                .initialize(context, context.getString(R.string.amplitude_api_key))
                .enableForegroundTracking(context.getApplication());
    }
    @Override
    public void send(String category, String action, String action_, JSONObject payload) {
        Log.d("psyh", "AmplitudeTracker: " + payload);
        AmplitudeClient.getInstance().setUserProperties(payload);
        if (payload != null) {
            AmplitudeClient.getInstance().logEvent(action, payload);
        }

    }
}
