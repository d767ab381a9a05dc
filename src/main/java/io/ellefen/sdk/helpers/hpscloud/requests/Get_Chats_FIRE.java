/*
 * Reads the current user's chats whose myStatus is "active" from "chats/<userId>" in the Firebase
 * database and delivers them once, to an Rx subscriber and to an optional callback. asObservable
 * stores the limit. On each subscription it records the subscriber and calls makeRequest.
 * tryRequest runs a single-value query, sorts the matches by key, converts them to HPSChat objects
 * and hands the list to returnResult.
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

public class Get_Chats_FIRE extends ConnectionStableRequest<HPSChatResponse, HPSChat> {

    private DatabaseReference mDatabase;
    private String selfUserId;
    private Integer limit;

    /**
     * The user id is read once here, so every query from this object targets the user who was
     * current when it was built.
     */
    public Get_Chats_FIRE(Context c, HPSCallback<HPSChatResponse> callback) {
        this.callback = callback;
        this.context = c;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
        selfUserId = HPSCurrentUser.getCurrentUser().getUserId();
    }

    public Observable<HPSResponse<HPSChatResponse>> asObservable(Integer limit) {
        this.limit = limit;
        // Nothing is queried until the Observable is subscribed, and a second subscription
        // replaces the stored subscriber.
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        // limitToLast caps the answer at limit children among those whose myStatus equals
        // "active".
        mDatabase.child("chats").child(selfUserId)
                .limitToLast(limit)
                .orderByChild("myStatus")
                .equalTo("active")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A null value means no child matched. That case goes on as an empty list,
                        // which returnResult turns into a 404.
                        Map<String, HPSChat> chats = (HashMap<String, HPSChat>) dataSnapshot.getValue();
                        if (chats == null) {
                            returnResult(new ArrayList<HPSChat>());
                        } else {
                            chats = sortByKeys(chats);
                            returnResult(getList(chats));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        onError(new HPSError(databaseError.getMessage(), 500));
                    }
                });
    }

    @Override
    void returnResult(List<HPSChat> hpsChats) {
        HPSResponse<HPSChatResponse> response = new HPSResponse<>(new HPSChatResponse(hpsChats));

        // An empty list reaches the subscriber as a 404 error, while the callback below still gets
        // onSuccess with that empty list.
        if (hpsChats == null || hpsChats.isEmpty()) {
            response = new HPSResponse<>(new HPSError("not found", 404));
        }

        subscriber.onNext(response);
        subscriber.onCompleted();
        if (callback != null) {
            callback.onSuccess(new HPSChatResponse(hpsChats));
        }
    }

    // TreeMap orders the chats by their keys
    private Map<String, HPSChat> sortByKeys(Map<String, HPSChat> unsortMap) {
        return new TreeMap<>(unsortMap);
    }

    private List<HPSChat> getList(Map<String, HPSChat> map) {
        List<HPSChat> list = new ArrayList<>();
        for (Map.Entry<String, HPSChat> entry : map.entrySet()) {
            // The Gson round trip builds an HPSChat from each value the snapshot holds. The list
            // follows the key order of the map passed in.
            JsonElement jsonElement = new Gson().toJsonTree(entry.getValue());
            HPSChat value = new Gson().fromJson(jsonElement, HPSChat.class);
            list.add(value);
        }

        return list;
    }

}
