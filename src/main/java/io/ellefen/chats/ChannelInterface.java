package io.ellefen.chats;

/**
 * One Pubnub result for a channel: a message, a history page or an error.
 *
 * @param <C> the channel name type
 * @param <M> the result type
 */
public interface ChannelInterface<C, M> {
    void execute(C channel, M message) throws Exception;
}
