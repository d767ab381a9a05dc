/*
 * Realm-stored chat: its id, its partners, a status string, two long time values and a viewed
 * flag, each reached through a plain getter and setter.
 */
package io.ellefen.kit.localbase.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A chat in the local database; chatId is the primary key (see ChatRealmRealmProxy).
 */
public class ChatRealm extends RealmObject {

    private String chatId;
    /**
     * Partner ids are RealmString objects, read one by one with getVal(), not plain strings.
     */
    private RealmList<RealmString> partnerIds;
    private String status;
    /**
     * validTill and updated default to 0 until they are set. Nothing here converts or checks them.
     */
    private long validTill;
    private long updated;
    private boolean viewed;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public RealmList<RealmString> getPartnerIds() {
        return partnerIds;
    }

    public void setPartnerIds(RealmList<RealmString> partnerIds) {
        this.partnerIds = partnerIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getValidTill() {
        return validTill;
    }

    public void setValidTill(long validTill) {
        this.validTill = validTill;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
