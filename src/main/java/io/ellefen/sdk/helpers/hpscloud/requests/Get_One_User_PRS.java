/*
 * Fetches one Parse user by object id with getInBackground and answers with an HPSUserResponse
 * built by ParseConverter.getHPSUser. A Parse error, such as an unknown id, reaches the caller as
 * an HPSError with the Parse code.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.parse.ParseUser;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;

import java.util.List;

import rx.Observable;

/**
 * Loads one Parse user by id.
 */
public class Get_One_User_PRS extends ConnectionStableRequest<HPSUserResponse, ParseUser> {

    private String userId;

    public Get_One_User_PRS(Context context, HPSCallback<HPSUserResponse> callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Each subscription stores its subscriber before makeRequest, because the result and error
     * paths both use that field.
     */
    public Observable<HPSResponse<HPSUserResponse>> asObservable(String userId) {
        this.userId = userId;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        ParseUser.getQuery().getInBackground(userId, (user, e) -> {
            if (e == null) returnResult(user);
            else onError(e);
        });
    }

    /**
     * Takes a single user, since getInBackground returns one. The subscriber gets the response
     * before the callback does.
     */
    void returnResult(ParseUser user) {
        HPSUserResponse response = new HPSUserResponse(ParseConverter.getHPSUser(user));
        subscriber.onNext(new HPSResponse<>(response));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(response);
    }

    @Override
    void returnResult(List<ParseUser> list) {}

}
