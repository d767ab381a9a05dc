package io.ellefen.kit.businesslogic.helpers;

/**
 * A counter posted on the event bus: type 1 is the not-viewed likes, type 2 the not-viewed chats
 * and messages.
 */
public class EventBusObject {

    private int type;
    private long count;

    public EventBusObject(int type, long count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public long getCount() {
        return count;
    }
}
