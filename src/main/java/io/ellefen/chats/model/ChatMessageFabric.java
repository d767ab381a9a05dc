/*
 * Chooses a message class from the raw JSON and parses it with that class.
 */
package io.ellefen.chats.model;

public class ChatMessageFabric {
    public static ChatMessage create(String jsonString) {
        // Checks run in this order and the first match wins; the key must appear exactly, with no
        // space before the colon.
        if (jsonString.contains("\"d\":")) return ChatDeliveryMessage.createFromJson(jsonString);
        if (jsonString.contains("\"rt\":")) return ChatReadMessage.createFromJson(jsonString);
        if (jsonString.contains("\"pa\":")) return ChatPhotoMessage.createFromJson(jsonString);
        if (jsonString.contains("\"lat\":")) return ChatLocationMessage.createFromJson(jsonString);
        return ChatMessage.createFromJson(jsonString);
    }
}
