/*
 * Loads one Firebase user through GetUser_ inside the ConnectionStableRequest flow. asObservable
 * keeps the id, tryRequest gathers what the user load emits into a list, and returnResult answers
 * with the first item or an error.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;

import java.util.List;

import rx.Observable;

/**
 * One user from "users" by id; a user that does not exist gives a 404.
 */
public class Get_One_User_FIRE extends ConnectionStableRequest<HPSUserResponse, HPSUser> {

    private String userId;

    public Get_One_User_FIRE(Context context, HPSCallback<HPSUserResponse> callback) {
        this.callback = callback;
        this.context = context;
    }

    public Observable<HPSResponse<HPSUserResponse>> asObservable(String userId) {
        this.userId = userId;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        // toList turns the load into a list, so returnResult sees an empty list when the load
        // completes without emitting. A load error becomes HPSError 500.
        Observable.<HPSUser>create(s -> new GetUser_().getUserById(userId, s))
                .toList()
                .subscribe(res -> returnResult(res), err -> onError(new HPSError(err.getMessage(), 500)));
    }

    @Override
    void returnResult(List<HPSUser> hpsUsers) {
        if (hpsUsers.isEmpty()) {
            onError(new HPSError("404", 404));
            return;
        }
        // Only the first item is used if more are emitted.
        subscriber.onNext(new HPSResponse<>(new HPSUserResponse(hpsUsers.get(0))));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(new HPSUserResponse(hpsUsers.get(0)));
    }
}
