/*
 * Photo message whose photoId is set by the constructor; its type is PHOTO even when photoId is
 * empty.
 */
package io.ellefen.chats.model;

import com.google.gson.Gson;

public class ChatPhotoMessage extends ChatMessage {

    public ChatPhotoMessage(String chatId, String messageString, String photoId) {
        super(chatId, messageString);
        this.photoId = photoId;
    }

    protected ChatPhotoMessage() {
        super(null, null);
    }

    public static ChatPhotoMessage createFromJson(String message) {
        Gson gson = new Gson();
        message = prepareJSON(message);
        return gson.fromJson(message, ChatPhotoMessage.class);
    }

    @Override
    public Type getType() {
        return Type.PHOTO;
    }
}
