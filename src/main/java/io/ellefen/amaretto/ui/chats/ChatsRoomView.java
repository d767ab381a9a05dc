package io.ellefen.amaretto.ui.chats;

import io.ellefen.amaretto.ui._base.GeneralView;
import io.ellefen.chats.model.ChatMessage;

import java.util.List;

public interface ChatsRoomView extends GeneralView {

    /** Replaces the shown messages with the saved history, oldest first. */
    void showMessageHistory(List<ChatMessage> messages);

    boolean doesAlreadyExist(ChatMessage message);

    void showMessageReceived(String chatId, ChatMessage message);

    /** Not viewed messages and chats, all chats together. */
    void setNewCount(long count);
}
