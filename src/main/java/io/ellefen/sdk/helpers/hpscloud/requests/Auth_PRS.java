/*
 * Signs the Parse user in, or creates it, and turns it into an HPSSelfUserResponse. asObservable
 * stores the credentials, and on subscribe onSubscribe keeps the subscriber and starts
 * makeRequest, which reaches tryRequest only when online. A login that fails with OBJECT_NOT_FOUND
 * leads to signUp. Both paths end in returnResult, which rejects banned users, saves the user to
 * HPSStorage and emits the response.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseUser;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.util.storage.HPSStorage;

import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;

/**
 * Logs the Parse user in with the anonymous token, or signs up a NEWBIE under it when there is
 * none.
 */
public class Auth_PRS extends ConnectionStableRequest<HPSSelfUserResponse, ParseUser> {

    private String login;
    private String pass;

    public Auth_PRS(Context context, HPSCallback<HPSSelfUserResponse> callback) {
        this.callback = callback;
        this.context = context;
    }

    void onSubscribe(Subscriber<? super HPSResponse<HPSSelfUserResponse>> subscriber) {
        this.subscriber = subscriber;
        makeRequest();
    }

    public Observable<HPSResponse<HPSSelfUserResponse>> asObservable(String apiKey, String login, String pass) {
        this.login = login;
        this.pass = pass;
        // Nothing runs until subscribe. Each subscription replaces the stored subscriber and
        // starts a new login.
        return Observable.create(subscriber -> onSubscribe(subscriber));
    }

    @Override
    void tryRequest() {
        ParseUser.logInInBackground(login, pass, (user, e) -> {
            if (e == null) {
                returnResult(user);
            } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                signUp();
            } else {
                onError(e);
            }
        });
    }

    private void signUp() {
        ParseUser user = new ParseUser();
        user.setUsername(login);
        user.setPassword(pass);
        user.put("memberType", "NEWBIE");
        user.put("status", "ACTIVE");
        user.put("mapVisible", true);
        // expGroup is drawn uniformly from 0 to 23.
        user.put("expGroup", new Random().nextInt(24));
        user.signUpInBackground(e -> {
            if (e == null) returnResult(user);
            else onError(e);
        });
    }

    void returnResult(ParseUser user) {
        // A banned user gets a 403 error and is neither saved nor emitted.
        if ("BANNED".equals(user.get("status"))) {
            onError(new HPSError("You have been banned", "You have been banned", 403));
        } else {
            HPSResponse<HPSSelfUserResponse> response = ParseConverter.convert_(user);
            HPSStorage.saveCurrentUser(response.getResponse().getUser());
            subscriber.onNext(response);
            if (callback != null)
                callback.onSuccess(response.getResponse());
            subscriber.onCompleted();
        }
    }

    @Override
    void returnResult(List<ParseUser> list) {}

}
