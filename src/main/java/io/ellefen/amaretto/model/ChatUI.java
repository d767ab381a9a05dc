package io.ellefen.amaretto.model;

import io.ellefen.model.hps.HPSChat;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat as the screens show it: its Pubnub channel and its partners (one per chat here).
 */
public class ChatUI {
    private String channelId;
    private List<String> partnerIds = new ArrayList<>();

    public ChatUI(HPSChat chat) {
        channelId = chat.getChannelId();
        partnerIds.add(chat.getPartnerId());
    }

    public String getChannelId() {
        return channelId;
    }

    public List<String> getPartnerIds() {
        return partnerIds;
    }
}
