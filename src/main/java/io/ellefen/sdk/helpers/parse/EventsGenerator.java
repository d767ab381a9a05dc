package io.ellefen.sdk.helpers.parse;

import android.content.Context;

import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.requests.Create_Event_FIRE;
import io.ellefen.util.logging.logging.Log;

/**
 * Writes events about the current user into another user's event list (events/{userId}), where
 * that user's EventInteractor picks them up. The push token is not used: events reach the other
 * side through the database.
 */
public class EventsGenerator {

    public void createLikeEvent(Context context, String userId, String pushToken) {
        createEvent(context, userId, "LIKE", "");
    }

    /**
     * The body carries the channel id.
     */
    public void createMatchEvent(Context context, String userId, String pushToken, String channelId) {
        createEvent(context, userId, "MATCH", channelId);
    }

    public void createChatClosedEvent(Context context, String userId, String pushToken, String channelId) {
        createEvent(context, userId, "CHAT_CLOSED", channelId);
    }

    private void createEvent(Context context, String userId, String type, String body) {
        String selfId = HPSCurrentUser.getCurrentUser().getUserId();
        new Create_Event_FIRE(context, null)
                .asObservable(selfId, userId, type, body)
                .subscribe(res -> Log.d("EventsGenerator", type + " event for " + userId),
                        err -> Log.e("EventsGenerator", type + " event for " + userId, err));
    }
}
