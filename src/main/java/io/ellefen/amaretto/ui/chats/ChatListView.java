package io.ellefen.amaretto.ui.chats;

import io.ellefen.amaretto.model.ChatUI;
import io.ellefen.amaretto.ui._base.GeneralView;
import io.ellefen.chats.model.ChatMessage;

import java.util.List;

public interface ChatListView extends GeneralView {

    void showLoading(String text);

    void loadComplete();

    void notifyListCleared();

    void addToChatList(List<ChatUI> chats);

    /** Shows the empty state when no chat is left. */
    void checkNoSoul();

    void openChat(ChatUI chat);

    /** The newest message of the chat, shown in its row. */
    void showMessageReceived(String chatId, ChatMessage message);

    void authRequired();
}
