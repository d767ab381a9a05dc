/*
 * Writes one reaction into relations on Firebase for both users and returns the reacted-to user.
 * tryRequest sets myRelation on the given user object and writes the outgoing and incoming entries
 * with one shared time. It returns once the incoming write completes.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;

import java.util.List;

import rx.Observable;

/**
 * Records a reaction ("like" or "dislike") on both sides: relations/{me}/outgoing/{type}/{user}
 * and relations/{user}/incoming/{type}/{me}, each set to the time in ms. The user comes back with
 * myRelation set to the reaction.
 */
public class Send_Reaction_FIRE extends ConnectionStableRequest<HPSUserResponse, HPSUser> {

    private DatabaseReference mDatabase;
    private HPSUser user;
    private String type;

    public Send_Reaction_FIRE(Context context, HPSCallback<HPSUserResponse> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<HPSUserResponse>> asObservable(HPSUser user, String type) {
        this.user = user;
        this.type = type;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        String selfId = HPSCurrentUser.getCurrentUser().getUserId();
        // One time value is used for myRelation and both writes, so the two sides agree.
        // RelationsPath later keeps the largest of such times as lastKnownTime.
        Long time = System.currentTimeMillis();
        // The user object passed in is changed in place before any write.
        user.setMyRelation(new HPSRelation(type, time));
        mDatabase.child("relations").child(selfId).child("outgoing").child(type).child(user.getUserId()).setValue(time);
        // Only this write is awaited, and addOnCompleteListener fires on success or failure, so
        // the user comes back in both cases. The outgoing write runs on its own.
        mDatabase.child("relations").child(user.getUserId()).child("incoming").child(type).child(selfId).setValue(time)
                .addOnCompleteListener(task -> returnResult(user));
    }

    void returnResult(HPSUser hpsUser) {
        subscriber.onNext(new HPSResponse<>(new HPSUserResponse(hpsUser)));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(new HPSUserResponse(hpsUser));
    }

    @Override
    void returnResult(List<HPSUser> list) {}

}
