/*
 * Loads the current user's new like and dislike relations, incoming and outgoing, into local
 * storage, then reports true. tryRequest builds four RelationsPath entries, each carrying the last
 * time stored for its kind and type. It fetches the new reactions for each through getReactions,
 * gathers the four results with toList and saves them with HPSStorage.saveRelations. The
 * subscriber and the optional callback get true even when the fetch fails, so the result only
 * marks that the attempt has ended.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.hpscloud.firebase.RelationsPath;
import io.ellefen.util.storage.HPSStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Get_Excludes_FIRE extends ConnectionStableRequest<Boolean, Boolean> {

    private DatabaseReference mDatabase;
    private String userId;

    public Get_Excludes_FIRE(Context c, HPSCallback<Boolean> callback) {
        this.callback = callback;
        this.context = c;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<Boolean>> asObservable() {
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            // The user id is taken at subscription time, just before the request starts.
            userId = HPSCurrentUser.getCurrentUser().getUserId();
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        Log.w("PARSE_REQUESTS", "Get_Excludes_FRBS: getNewRelations");

        // Each path pairs a kind ("outgoing" or "incoming") with a type ("like" or "dislike") and
        // the stored time of the last relation of that pair. The four times are read anew on every
        // run.
        List<RelationsPath> relationsPathList = new ArrayList<>();
        RelationsPath outgoingLike =
                new RelationsPath("outgoing", "like",
                        HPSStorage.getLong("LAST_OUTGOING_LIKE_TIME"));
        relationsPathList.add(outgoingLike);

        RelationsPath outgoingDislike =
                new RelationsPath("outgoing", "dislike",
                        HPSStorage.getLong("LAST_OUTGOING_DISLIKE_TIME")
                );
        relationsPathList.add(outgoingDislike);

        RelationsPath incomingLike =
                new RelationsPath("incoming", "like",
                        HPSStorage.getLong("LAST_INCOMING_LIKE_TIME")
                );
        relationsPathList.add(incomingLike);

        RelationsPath incomingDislike =
                new RelationsPath("incoming", "dislike",
                        HPSStorage.getLong("LAST_INCOMING_DISLIKE_TIME")
                );
        relationsPathList.add(incomingDislike);

        // flatMap subscribes to all four lookups at once, so their results may arrive in any
        // order. toList emits only after all four have completed. The queries start on an io
        // thread, while saving and returnResult run on the Android main thread.
        Observable.from(relationsPathList)
                .flatMap(new Func1<RelationsPath, Observable<RelationsPath>>() {
                    @Override
                    public Observable<RelationsPath> call(final RelationsPath relationsPath) {
                        return Observable.create(sub -> getReactions(relationsPath, sub));
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    HPSStorage.saveRelations(res);
                    returnResult(true);
                }, err -> {
                    // On failure nothing is saved, but the request still completes with true.
                    Log.e("Get_Excludes_FRBS", "get relations: " + err);
                    returnResult(true);
                });
    }

    private void getReactions(final RelationsPath relationsPath, final Subscriber<? super RelationsPath> subscriber) {
        // Children are ordered by their time value. Because startAt is inclusive, adding 1 skips
        // entries at exactly the stored time: with a stored time of 500, only values from 501
        // upward are read.
        mDatabase.child("relations").child(userId)
                .child(relationsPath.getReactionsKind())
                .child(relationsPath.getReactionsType())
                .orderByValue()
                .startAt(relationsPath.getLastKnownTime()+1L)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap<String,Long> res = (HashMap<String,Long>)dataSnapshot.getValue();
                        // When nothing newer exists, the path is emitted without reactions set
                        // here.
                        if (res != null){
                            relationsPath.setReactions(res);
                        }
                        subscriber.onNext(relationsPath);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e("Get_Excludes_FRBS", "Error (getReactions): " + databaseError.getMessage());
                        // A cancelled read emits an empty RelationsPath and completes instead of
                        // signalling an error, so toList still collects four items.
                        subscriber.onNext(new RelationsPath());
                        subscriber.onCompleted();
                    }
                });
    }

    void returnResult(Boolean success) {
        subscriber.onNext(new HPSResponse<>(success));
        subscriber.onCompleted();
        if (callback != null) {
            callback.onSuccess(success);
        }
    }

    /**
     * This request answers with a single Boolean through the overload above, so the list form does
     * nothing.
     */
    @Override
    void returnResult(List<Boolean> list) {}

}
