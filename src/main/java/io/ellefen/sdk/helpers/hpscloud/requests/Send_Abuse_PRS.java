/*
 * Sends an abuse report to Parse as one PRSAbuse object. asObservable fills the object at once,
 * using the current user's id as reporter, and tryRequest saves it when subscribed and online.
 * Success emits true, and a Parse error becomes an HPSError with its code.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.parse.PRSAbuse;

import java.util.List;

import rx.Observable;

/**
 * Saves one PRSAbuse record in Parse: the reporter, the reported user, the reason and comment.
 */
public class Send_Abuse_PRS extends ConnectionStableRequest<Boolean, Boolean> {

    private PRSAbuse abuse;

    public Send_Abuse_PRS(Context context, HPSCallback<Boolean> callback) {
        this.callback = callback;
        this.context = context;
    }

    public Observable<HPSResponse<Boolean>> asObservable(String userId, String reason, String comment) {
        // Built at call time, not at subscribe time, so a current user must exist when
        // asObservable is called. A later call replaces the object.
        abuse = new PRSAbuse();
        abuse.setUserId(HPSCurrentUser.getCurrentUser().getUserId());
        abuse.setAbusedId(userId);
        abuse.setReason(reason);
        abuse.setComment(comment);
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        abuse.saveInBackground(e -> {
            if (e == null) returnResult(true);
            else onError(e);
        });
    }

    void returnResult(Boolean saved) {
        subscriber.onNext(new HPSResponse<>(saved));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(saved);
    }

    @Override
    void returnResult(List<Boolean> list) {}

}
