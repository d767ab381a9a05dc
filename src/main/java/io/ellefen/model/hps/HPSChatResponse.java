package io.ellefen.model.hps;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat or a list of them; getChat gives the first of a list.
 */
public class HPSChatResponse {

    private List<HPSChat> chats = new ArrayList<>();

    public HPSChatResponse(HPSChat chat) {
        chats.add(chat);
    }

    public HPSChatResponse(List<HPSChat> chats) {
        if (chats != null) this.chats = chats;
    }

    public HPSChat getChat() {
        return chats.isEmpty() ? null : chats.get(0);
    }

    public List<HPSChat> getChats() {
        return chats;
    }
}
