package io.ellefen.chats;

import android.util.Log;

import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

/**
 * Pubnub callback that hands each result to a ChannelInterface, and each error to a second one
 * when given. What the handlers throw is only logged.
 */
public class ChatCallback<T> extends Callback {

    private final ChannelInterface<String, T> success;
    private final ChannelInterface<String, PubnubError> error;

    public ChatCallback(ChannelInterface<String, T> success) {
        this(success, null);
    }

    public ChatCallback(ChannelInterface<String, T> success, ChannelInterface<String, PubnubError> error) {
        this.success = success;
        this.error = error;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void successCallback(String channel, Object message) {
        try {
            success.execute(channel, (T) message);
        } catch (Exception e) {
            Log.e("ChatCallback", "successCallback: " + channel, e);
        }
    }

    @Override
    public void errorCallback(String channel, PubnubError pubnubError) {
        Log.e("ChatCallback", "errorCallback: " + channel + ": " + pubnubError);
        try {
            if (error != null) error.execute(channel, pubnubError);
        } catch (Exception e) {
            Log.e("ChatCallback", "errorCallback: " + channel, e);
        }
    }
}
