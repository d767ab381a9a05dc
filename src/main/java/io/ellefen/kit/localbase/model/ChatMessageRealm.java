/*
 * Realm-stored chat message as plain fields with getters and setters, plus an identifier string
 * built from three of them. The message text and its JSON form sit side by side in two fields, and
 * no code here keeps the two in step.
 */
package io.ellefen.kit.localbase.model;

import io.realm.RealmObject;

/**
 * A chat message in the local database; messageIdentifier is the primary key.
 */
public class ChatMessageRealm extends RealmObject {

    private String chatId;
    private long id;
    private String message;
    private double timestamp;
    private String userId;
    private String jsonEncodedMessage;
    private String status;

    /**
     * Built as ChatMessage.getMessageIdentifier() builds it, "{id_userId_@chatId}"; on a stored
     * message it is read from its primary key column.
     */
    public String getMessageIdentifier() {
        // The identifier is built on every call from id, userId and chatId, and no field holds it.
        // For example, id 7, userId "u1" and chatId "c9" give "{7_u1_@c9}". A null userId or
        // chatId appears as the text "null".
        return "{" + id + "_" + userId + "_@" + chatId + "}";
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJsonEncodedMessage() {
        return jsonEncodedMessage;
    }

    public void setJsonEncodedMessage(String jsonEncodedMessage) {
        this.jsonEncodedMessage = jsonEncodedMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
