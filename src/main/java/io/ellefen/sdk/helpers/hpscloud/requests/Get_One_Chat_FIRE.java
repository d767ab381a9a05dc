/*
 * Looks up one chat of a user, either by partner id or by channel id, and delivers it once to an
 * Rx subscriber and an optional callback. Each asObservable variant stores its lookup arguments.
 * On subscription it records the subscriber, starts findByUsers or findByChannelId, then calls
 * makeRequest. Both finders run a single-value query under "chats", convert the matching entries
 * to HPSChat and pass the first one to returnResult(HPSChat). A chat without a channel id counts
 * as not found.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;

public class Get_One_Chat_FIRE extends ConnectionStableRequest<HPSChatResponse, HPSChat> {

    private DatabaseReference mDatabase;
    private String channelId;
    private String objectUser;
    private String subjectUser;

    public Get_One_Chat_FIRE(Context c, HPSCallback<HPSChatResponse> callback) {
        this.callback = callback;
        this.context = c;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    /**
     * The search runs over chats stored under objectUser, matching those whose partnerId equals
     * subjectUser.
     */
    public Observable<HPSResponse<HPSChatResponse>> asObservable(String objectUser, String subjectUser) {
        this.objectUser = objectUser;
        this.subjectUser = subjectUser;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            findByUsers();
            makeRequest();
        });
    }

    /**
     * Only the current user's chats are searched for this channelId.
     */
    public Observable<HPSResponse<HPSChatResponse>> asObservable(String channelId) {
        this.channelId = channelId;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            findByChannelId();
            makeRequest();
        });
    }

    /**
     * Works like the two-user variant, with the current user, read when this method is called, as
     * objectUser.
     */
    public Observable<HPSResponse<HPSChatResponse>> asObservable_(String partnerId) {
        objectUser = HPSCurrentUser.getCurrentUser().getUserId();
        subjectUser = partnerId;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            findByUsers();
            makeRequest();
        });
    }

    private void findByUsers() {
        mDatabase.child("chats").child(objectUser)
                .orderByChild("partnerId")
                .equalTo(subjectUser)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, HPSChat> chats =
                                (HashMap<String, HPSChat>) dataSnapshot.getValue();
                        // No match yields an empty HPSChat, whose null channelId makes
                        // returnResult report a 404.
                        if (chats == null || chats.isEmpty()) {
                            returnResult(new HPSChat());
                        } else {
                            // Sorting makes the choice stable: with several chats for the same
                            // partner, the one with the smallest key in string order is returned,
                            // so "a1" wins over "b2".
                            chats = sortByKeys(chats);
                            List<HPSChat> list = getList(chats);
                            returnResult(list.get(0));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        onError(new HPSError(databaseError.getMessage(), 500));
                    }
                });
    }

    private void findByChannelId() {
        String selfUserId =
                HPSCurrentUser.getCurrentUser().getUserId();
        // The user id is read each time this lookup runs, not when the request is built.
        mDatabase.child("chats").child(selfUserId)
                .orderByChild("channelId").equalTo(channelId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, HPSChat> chats =
                                (HashMap<String, HPSChat>) dataSnapshot.getValue();
                        if (chats == null || chats.isEmpty()) {
                            returnResult(new HPSChat());
                        } else {
                            // This path does not sort, so with several matches the chat returned
                            // follows the HashMap's iteration order.
                            returnResult(getList(chats).get(0));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        onError(new HPSError(databaseError.getMessage(), 500));
                    }
                });
    }

    /**
     * The lookup is issued directly by findByUsers or findByChannelId before makeRequest, so
     * nothing is done here.
     */
    @Override
    void tryRequest() {

    }

    void returnResult(HPSChat hpsChat) {
        HPSResponse<HPSChatResponse> hpsResponse;

        // The check is on channelId, so an HPSChat converted from an entry lacking channelId is
        // also reported as a 404 with message "404".
        if (hpsChat == null || hpsChat.getChannelId() == null) {
            hpsResponse = new HPSResponse<>(new HPSError("404", 404));
        } else {
            hpsResponse = new HPSResponse<>(new HPSChatResponse(hpsChat));
        }

        subscriber.onNext(hpsResponse);
        subscriber.onCompleted();
        // The callback gets onSuccess in every case, including not found, with the chat wrapped as
        // it is.
        if (callback != null) {
            callback.onSuccess(new HPSChatResponse(hpsChat));
        }
    }

    /**
     * Results go through the single-chat overload above, so the list form does nothing.
     */
    @Override
    void returnResult(List<HPSChat> hpsChats) {}

    private Map<String, HPSChat> sortByKeys(Map<String, HPSChat> unsortMap) {
        return new TreeMap<>(unsortMap);
    }

    private List<HPSChat> getList(Map<String, HPSChat> map) {
        List<HPSChat> list = new ArrayList<>();
        for (Map.Entry<String, HPSChat> entry : map.entrySet()) {
            // The Gson round trip builds an HPSChat from each value the snapshot holds, keeping
            // the order of the map passed in.
            JsonElement jsonElement = new Gson().toJsonTree(entry.getValue());
            HPSChat value = new Gson().fromJson(jsonElement, HPSChat.class);
            list.add(value);
        }

        return list;
    }

}
