package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.parse.ParseUser;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.util.storage.HPSStorage;

import rx.functions.Action1;

/**
 * Finds this install's user in the legacy (Parse) backend, by the anonymous token it signed up
 * with. The callback gets null when there is none.
 */
public class LegacySupport {

    public void synchronize(Context context, Action1<HPSUser> callback) {
        ParseUser.getQuery()
                .whereEqualTo("username", HPSStorage.getAnonToken())
                .getFirstInBackground((user, e) -> callback.call(user == null ? null : ParseConverter.getHPSUser(user)));
    }
}
