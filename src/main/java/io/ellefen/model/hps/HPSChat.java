/*
 * Mutable bean for one side of a chat: the channel id, the partner, the status each side holds and
 * a creation time. HPSChatResponse carries one or a list of these, and HPSUser may carry one for
 * its chat with the current user.
 */
package io.ellefen.model.hps;

/**
 * One user's copy of a chat, stored under chats/{userId}/{channelId}.
 */
public class HPSChat {

    private String channelId;
    private String partnerId;
    private String myStatus;
    private String partnerStatus;
    /**
     * Holds 0 until set.
     */
    private long created;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getMyStatus() {
        return myStatus;
    }

    public void setMyStatus(String myStatus) {
        this.myStatus = myStatus;
    }

    public String getPartnerStatus() {
        return partnerStatus;
    }

    public void setPartnerStatus(String partnerStatus) {
        this.partnerStatus = partnerStatus;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
