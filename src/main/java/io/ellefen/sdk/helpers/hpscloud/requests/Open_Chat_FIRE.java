/*
 * Finds or creates the chat between the current user and a partner on Firebase. tryRequest reads
 * the current user's copy under chats/{selfId}/{channelId} and returns it if it exists. Otherwise
 * createChat writes one copy per side, and once the current user's copy is written it sends the
 * MATCH event and returns that copy. Only the current user's copy is read.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.parse.EventsGenerator;

import java.util.List;

import rx.Observable;

/**
 * Opens the chat between the current user and a partner. The channel is
 * ParseConverter.getChannelName of the two ids, and each side keeps its own copy under
 * chats/{userId}/{channelId}. A chat the current user already has is returned as it is; a new one
 * is written for both, "active" on both sides, and the partner gets a MATCH event.
 */
public class Open_Chat_FIRE extends ConnectionStableRequest<HPSChatResponse, HPSChat> {

    private DatabaseReference mDatabase;
    private String partnerId;
    /**
     * Used only when a new chat is created, for the MATCH event.
     */
    private String pushToken;

    public Open_Chat_FIRE(Context context, HPSCallback<HPSChatResponse> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<HPSChatResponse>> asObservable(String partnerId, String pushToken) {
        this.partnerId = partnerId;
        this.pushToken = pushToken;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        final String selfId = HPSCurrentUser.getCurrentUser().getUserId();
        final String channelId = ParseConverter.getChannelName(selfId, partnerId);
        mDatabase.child("chats").child(selfId).child(channelId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a missing node creates a chat. An existing copy is returned unchanged,
                // whatever its statuses.
                if (dataSnapshot.exists()) {
                    returnResult(dataSnapshot.getValue(HPSChat.class));
                } else {
                    createChat(selfId, channelId);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onError(new HPSError(databaseError.getMessage(), 500));
            }
        });
    }

    private void createChat(String selfId, String channelId) {
        // One timestamp is shared, so both copies carry the same created time.
        long created = System.currentTimeMillis();
        // Each copy names the other side as partner: the partner's copy points at selfId, and the
        // current user's copy at partnerId.
        HPSChat partnerChat = newChat(channelId, selfId, created);
        HPSChat myChat = newChat(channelId, partnerId, created);
        // This write is not waited on; the event and the result depend only on the current user's
        // copy.
        mDatabase.child("chats").child(partnerId).child(channelId).setValue(partnerChat);
        // addOnCompleteListener runs whether the write succeeded or failed, so the event is sent
        // and the chat returned in both cases.
        mDatabase.child("chats").child(selfId).child(channelId).setValue(myChat).addOnCompleteListener(task -> {
            new EventsGenerator().createMatchEvent(context, partnerId, pushToken, channelId);
            returnResult(myChat);
        });
    }

    /**
     * The parameter partnerId hides the field of that name, so the value passed in is what gets
     * stored.
     */
    private HPSChat newChat(String channelId, String partnerId, long created) {
        HPSChat chat = new HPSChat();
        chat.setChannelId(channelId);
        chat.setPartnerId(partnerId);
        chat.setMyStatus("active");
        chat.setPartnerStatus("active");
        chat.setCreated(created);
        return chat;
    }

    void returnResult(HPSChat hpsChat) {
        subscriber.onNext(new HPSResponse<>(new HPSChatResponse(hpsChat)));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(new HPSChatResponse(hpsChat));
    }

    @Override
    void returnResult(List<HPSChat> list) {}

}
