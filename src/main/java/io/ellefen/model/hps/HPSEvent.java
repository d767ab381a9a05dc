package io.ellefen.model.hps;

/**
 * An event for a user (LIKE, MATCH, CHAT_OPENED, CHAT_CLOSED) about another user; created is its
 * key under events/{userId}.
 */
public class HPSEvent {

    private String type;
    private String userId;
    private String body;
    private Long created;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }
}
