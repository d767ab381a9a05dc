/*
 * Delivery message that reports its type as DELIVERY and is read from and written to JSON directly
 * by Gson.
 */
package io.ellefen.chats.model;

import com.google.gson.Gson;

public class ChatDeliveryMessage extends ChatMessage {

    protected ChatDeliveryMessage() {
        super(null, null);
    }

    @Override
    public Type getType() {
        return Type.DELIVERY;
    }

    @SuppressWarnings("WeakerAccess")
    public static ChatDeliveryMessage createFromJson(String message) {
        Gson gson = new Gson();
        // prepareJSON returns its argument unchanged.
        message = prepareJSON(message);
        return gson.fromJson(message, ChatDeliveryMessage.class);
    }

    /**
     * Gson writes the fields under their serialized names, so the result has no "pn_gcm" object
     * and omits the transient status.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
