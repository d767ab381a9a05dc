package io.ellefen.chats;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Messages loaded from history. They arrive newest first (page by page, each page newest first),
 * so each one goes in front of those already held: iteration gives them oldest first.
 */
public class MessageQueue<T> extends ConcurrentLinkedDeque<T> {

    @Override
    public boolean add(T message) {
        addFirst(message);
        return true;
    }

    public T getNewest() {
        return peekLast();
    }
}
