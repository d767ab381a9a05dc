/*
 * Location message that reports its type as LOCATION and carries lat and lng.
 */
package io.ellefen.chats.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class ChatLocationMessage extends ChatMessage {

    public ChatLocationMessage(String chatId, String messageString, Double lat, Double lng) {
        super(chatId, messageString);
        this.lat = lat;
        this.lng = lng;
    }

    protected ChatLocationMessage() {
        super(null, null);
    }

    /**
     * Gson fills lat and lng from keys named exactly "lat" and "lng", since those fields have no
     * other serialized name.
     */
    public static ChatLocationMessage createFromJson(String message) {
        Gson gson = new Gson();
        message = prepareJSON(message);
        return gson.fromJson(message, ChatLocationMessage.class);
    }

    @Override
    public Type getType() {
        return Type.LOCATION;
    }

    /**
     * Same JSON as ChatMessage.toString, except that lat and lng are added again with add(), which
     * replaces the values prepareMessage put under those keys.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        JsonObject message = prepareMessage();
        message.add("pn_gcm", preparePNGCM());
        message.add("lat", gson.toJsonTree(lat));
        message.add("lng", gson.toJsonTree(lng));
        return gson.toJson(message);
    }
}
