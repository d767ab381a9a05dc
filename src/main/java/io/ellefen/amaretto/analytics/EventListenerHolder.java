package io.ellefen.amaretto.analytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The trackers every EventManager event is sent to, in the order they were registered.
 */
public class EventListenerHolder {

    public static List<EventListener> eventListeners = new ArrayList<>();

    public static void registerListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public interface EventListener {
        void send(String category, String action, String action_, JSONObject payload);
    }
}
