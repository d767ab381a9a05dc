package io.ellefen.sdk.helpers.hpscloud.firebase;

import java.util.HashMap;

/**
 * One branch of relations/{userId}: kind "incoming" or "outgoing", type "like" or "dislike", the
 * reactions read from it (user id -> time) and the newest time known.
 */
public class RelationsPath {

    private String reactionsKind;
    private String reactionsType;
    private long lastKnownTime;
    private HashMap<String, Long> reactions = new HashMap<>();

    public RelationsPath() {
    }

    public RelationsPath(String reactionsKind, String reactionsType, long lastKnownTime) {
        this.reactionsKind = reactionsKind;
        this.reactionsType = reactionsType;
        this.lastKnownTime = lastKnownTime;
    }

    public String getReactionsKind() {
        return reactionsKind;
    }

    public String getReactionsType() {
        return reactionsType;
    }

    public long getLastKnownTime() {
        return lastKnownTime;
    }

    public HashMap<String, Long> getReactions() {
        return reactions;
    }

    public void setReactions(HashMap<String, Long> reactions) {
        this.reactions = reactions;
        for (Long time : reactions.values()) {
            if (time != null && time > lastKnownTime) lastKnownTime = time;
        }
    }
}
