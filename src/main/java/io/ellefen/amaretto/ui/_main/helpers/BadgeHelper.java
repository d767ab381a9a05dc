package io.ellefen.amaretto.ui._main.helpers;

import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.ellefen.kit.businesslogic.helpers.EventBusObject;
import io.ellefen.kit.localbase.RealmBase;

/**
 * Shows the not-viewed counts on two badges: likes (EventBusObject type 1) and chats with their
 * messages (type 2). A zero count hides its badge.
 */
public class BadgeHelper {

    private Bus bus;
    private RealmBase realmBase;
    private TextView likesBadge;
    private TextView chatsBadge;

    public BadgeHelper(Bus bus, RealmBase realmBase) {
        this.bus = bus;
        this.realmBase = realmBase;
    }

    /**
     * Starts with the counts in the local base, then follows the bus until detach.
     */
    public void attach(TextView likesBadge, TextView chatsBadge) {
        this.likesBadge = likesBadge;
        this.chatsBadge = chatsBadge;
        show(likesBadge, realmBase.getAllNotViewedLikesCount());
        show(chatsBadge, realmBase.getAllNotViewedChatsCount() + realmBase.getAllNotViewedMessageCount());
        bus.register(this);
    }

    public void detach() {
        bus.unregister(this);
    }

    @Subscribe
    public void onCountChanged(EventBusObject event) {
        if (event.getType() == 1) show(likesBadge, event.getCount());
        if (event.getType() == 2) show(chatsBadge, event.getCount());
    }

    private void show(TextView badge, long count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
