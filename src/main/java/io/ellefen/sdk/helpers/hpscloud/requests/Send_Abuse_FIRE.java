/*
 * Records an abuse report in Firebase under the "abuses" node. asObservable builds an HPSAbuse
 * from the current user's id, the reported user's id and the reason. Subscribing stores the
 * subscriber and calls makeRequest. tryRequest writes the report and reports success or failure.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSAbuse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class Send_Abuse_FIRE extends ConnectionStableRequest<Boolean, Boolean> {

    private DatabaseReference mDatabase;
    private HPSAbuse abuse;

    public Send_Abuse_FIRE(Context context, HPSCallback<Boolean> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<Boolean>> asObservable(String userId, String reason, String comment) {
        String myId = HPSCurrentUser.getCurrentUser().getUserId();
        // Built eagerly when asObservable is called, not when it is subscribed, using the user who
        // is current at that moment.
        abuse = new HPSAbuse(myId, userId, reason);
        return Observable.create(subscriber -> onSubscribe(subscriber));
    }

    void onSubscribe(Subscriber<? super HPSResponse<Boolean>> subscriber) {
        this.subscriber = subscriber;
        makeRequest();
    }

    @Override
    void tryRequest() {
        // The child key is the current time in milliseconds, so records sort by when they were
        // written.
        String abuseId = String.valueOf(System.currentTimeMillis());
        mDatabase.child("abuses").child(abuseId).setValue(abuse).addOnCompleteListener(task -> {
            // A failed write is passed to onError as an HPSError carrying the exception message
            // and code 500.
            if (task.isSuccessful()) returnResult(Boolean.TRUE);
            else onError(new HPSError(task.getException().getMessage(), 500));
        });
    }

    /**
     * Emits true and then completes, whatever value is passed in; the callback, if set, also
     * receives true.
     */
    void returnResult(Boolean saved) {
        subscriber.onNext(new HPSResponse<>(new Boolean(true)));
        subscriber.onCompleted();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    @Override
    void returnResult(List<Boolean> list) {
    }

}
