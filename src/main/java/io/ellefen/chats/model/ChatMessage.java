/*
 * Base chat message, read from JSON by Gson with one- or two-letter keys and written back by hand
 * through prepareMessage. The written form also holds a "pn_gcm" object with the id, user and chat
 * id. getType works out the kind from the fields, and subclasses override it. Two messages are
 * equal when their ids and user ids match.
 */
package io.ellefen.chats.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @SerializedName("m")
    private String message = "";

    @SerializedName("t")
    private double timestamp = 0;

    @SerializedName("id")
    private long id = 0;

    @SerializedName("u")
    private String userId = "";

    @SerializedName("p")
    protected String photoId = "";

    protected Double lat;
    protected Double lng;

    /**
     * Has no serialized name and is not in prepareMessage, so in toString output the chat id
     * appears only as "ch" under pn_gcm.
     */
    private String chatId = "";

    /**
     * transient, so Gson neither reads nor writes it; a parsed message has status "NEW".
     */
    private transient String status = "NEW";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ChatMessage(String chatId, String messageString) {
        this.message = messageString;
        setChatId(chatId);
    }

    /**
     * Gson uses this no-argument constructor, so the field defaults above apply to keys missing
     * from the JSON.
     */
    protected ChatMessage() {
        this(null, null);
    }

    public static ChatMessage createFromJson(String message) {
        Gson gson = new Gson();
        message = prepareJSON(message);
        return gson.fromJson(message, ChatMessage.class);
    }

    public String getMessage() {
        return message;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Maps null to "", which equals and hashCode depend on, so a null user id and "" compare
     * equal.
     */
    public String getUserId() {
        return userId != null ? userId : "";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A non-empty photoId wins over coordinates; only lat is checked, so lng alone does not make a
     * message a location.
     */
    public Type getType() {
        if (photoId != null && !photoId.isEmpty()) return Type.PHOTO;

        if (lat != null) return Type.LOCATION;

        return Type.SIMPLE;
    }

    public String getPhotoId() {
        return photoId;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    static String prepareJSON(String string) {
        return string;
    }

    @Override
    public String toString() {
        JsonObject message = prepareMessage();
        message.add("pn_gcm", preparePNGCM());

        Gson gson = new Gson();
        return gson.toJson(message);
    }

    /**
     * A JSONException from parsing toString's output is rethrown as an Error.
     */
    public org.json.JSONObject toJson() {
        try {
            return new org.json.JSONObject(this.toString());
        }catch(org.json.JSONException e){
            throw new Error(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatMessage) {
            ChatMessage another = (ChatMessage) o;
            return another.getId() == this.getId() && another.getUserId().equals(this.getUserId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same id and user id as equals, so equal messages hash alike.
        return 31 * Long.hashCode(getId()) + getUserId().hashCode();
    }

    public enum Type {
        SIMPLE,
        PHOTO,
        LOCATION,
        DELIVERY,
        READ,
    }


    public JsonObject preparePNGCM() {
        JsonObject result = new JsonObject();
        result.add("data", new Gson().toJsonTree(new GCMMessage(id, userId, getChatId())));
        return result;
    }

    /**
     * Writes "p", "lat" and "lng" only when they are set, so a simple message has just m, t, id
     * and u.
     */
    public JsonObject prepareMessage() {
        Gson gson = new Gson();
        JsonObject result = new JsonObject();
        result.add("m", gson.toJsonTree(message));
        result.add("t", gson.toJsonTree(timestamp));
        result.add("id", gson.toJsonTree(id));
        result.add("u", gson.toJsonTree(userId));

        if (photoId != null && !photoId.isEmpty()) {
            result.add("p", gson.toJsonTree(photoId));
        }
        if (lat != null) {
            result.add("lat", gson.toJsonTree(lat));
        }
        if (lng != null) {
            result.add("lng", gson.toJsonTree(lng));
        }

        return result;
    }

    private class GCMMessage {
        @SerializedName("id")
        private long id = 0;

        @SerializedName("u")
        private String userId = "";

        @SerializedName("ch")
        private String chatId = "";

        public GCMMessage(long id, String userId, String chatId) {
            this.id = id;
            this.userId = userId;
            this.chatId = chatId;
        }
    }

    /**
     * For id 5, user "u1" and chat "c", gives "{5_u1_@c}".
     */
    public String getMessageIdentifier() {
        return "{" + id + "_" + userId + "_@" + getChatId() + "}";
    }
}
