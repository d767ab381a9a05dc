/*
 * Read message that reports its type as READ; toString writes its fields straight through Gson,
 * without pn_gcm.
 */
package io.ellefen.chats.model;

import com.google.gson.Gson;

public class ChatReadMessage extends ChatMessage {

    protected ChatReadMessage() {
        super(null, null);
    }

    @Override
    public Type getType() {
        return Type.READ;
    }

    public static ChatReadMessage createFromJson(String message) {
        Gson gson = new Gson();
        message = prepareJSON(message);
        return gson.fromJson(message, ChatReadMessage.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
