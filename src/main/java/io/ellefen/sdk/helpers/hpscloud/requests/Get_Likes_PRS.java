/*
 * Builds the same likes list as the Firebase variant, but with one Parse query. The incoming like
 * ids from Relations restrict objectId, the outgoing likes and dislikes exclude it, and limit caps
 * the count. ParseConverter.convertLikesUsers turns the users found into a response, which goes to
 * the subscriber and then the callback.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;

import java.util.List;

import rx.Observable;

/**
 * Loads the Parse users who liked the current user, leaving out those already reacted to.
 */
public class Get_Likes_PRS extends ConnectionStableRequest<HPSUserResponse, ParseUser> {

    private Relations relations;
    private Integer limit;

    public Get_Likes_PRS(Context context, HPSCallback<HPSUserResponse> callback) {
        this.callback = callback;
        this.context = context;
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
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // The ids come from the Relations passed in, not from the server, so users who liked after
        // it was filled are not matched.
        query.whereContainedIn("objectId", relations.getIncoming().getLikes());
        query.whereNotContainedIn("objectId", relations.getOutgoing().getLikes());
        query.whereNotContainedIn("objectId", relations.getOutgoing().getDislikes());
        // setLimit unboxes limit, so it must not be null.
        query.setLimit(limit);
        query.findInBackground((list, e) -> {
            if (e == null) returnResult(list);
            else onError(e);
        });
    }

    @Override
    void returnResult(List<ParseUser> list) {
        HPSResponse<HPSUserResponse> response = ParseConverter.convertLikesUsers(list);
        subscriber.onNext(response);
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(response.getResponse());
    }

}
