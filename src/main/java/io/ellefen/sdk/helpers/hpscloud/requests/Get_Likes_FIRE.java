/*
 * Builds the incoming-likes list from Firebase. tryRequest reads the last limit entries of
 * relations/{me}/incoming/like ordered by value and drops ids already in the given outgoing likes
 * or dislikes. It then loads each remaining user in turn through GetUser_ and collects them with
 * toList. returnResult filters the list through DeviceUtil.removeBroken before the subscriber and
 * then the callback get it. Read or load failures become HPSError 500.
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
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The users in relations/{me}/incoming/like (the latest limit of them), without those the current
 * user already liked or disliked (the outgoing relations given), each loaded from "users".
 */
public class Get_Likes_FIRE extends ConnectionStableRequest<HPSUserResponse, HPSUser> {

    private DatabaseReference mDatabase;
    private Relations relations;
    /**
     * Passed straight to limitToLast, so it must be non-null and a positive number of entries.
     */
    private Integer limit;

    public Get_Likes_FIRE(Context context, HPSCallback<HPSUserResponse> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<HPSUserResponse>> asObservable(Relations relations, Integer limit) {
        this.relations = relations;
        this.limit = limit;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        // Needs a signed-in current user, whose id picks the relations branch.
        String myId = HPSCurrentUser.getCurrentUser().getUserId();
        // The values are reaction times in ms, so ordering by value and keeping the last limit
        // keeps the newest likes. With limit 2 and times 5, 9 and 7, the likes timed 7 and 9 are
        // kept.
        mDatabase.child("relations").child(myId).child("incoming").child("like")
                .orderByValue()
                .limitToLast(limit)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue gives a map of id to time here, or null when the branch is
                        // empty, which leaves ids empty.
                        Map<String, Object> likes = (Map<String, Object>) dataSnapshot.getValue();
                        List<String> ids = new ArrayList<>();
                        if (likes != null) {
                            for (String id : likes.keySet()) {
                                if (!relations.getOutgoing().getLikes().contains(id)
                                        && !relations.getOutgoing().getDislikes().contains(id)) {
                                    ids.add(id);
                                }
                            }
                        }
                        // concatMap subscribes to one user load at a time, so the loads run one
                        // after another. An empty ids list still completes and returns an empty
                        // result.
                        Observable.from(ids)
                                .concatMap(id -> Observable.<HPSUser>create(s -> new GetUser_().getUserById(id, s)))
                                .toList()
                                .subscribe(res -> returnResult(res), err -> onError(new HPSError(err.getMessage(), 500)));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        onError(new HPSError(databaseError.getMessage(), 500));
                    }
                });
    }

    @Override
    void returnResult(List<HPSUser> hpsUsers) {
        hpsUsers = DeviceUtil.removeBroken(hpsUsers);
        subscriber.onNext(new HPSResponse<>(new HPSUserResponse(hpsUsers)));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(new HPSUserResponse(hpsUsers));
    }
}
