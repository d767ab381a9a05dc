package io.ellefen.sdk.helpers.parse;

import android.content.Context;

import com.google.gson.Gson;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.util.storage.HPSStorage;

/**
 * Moves a legacy user into the Firebase form: stored under this install's anonymous token, with
 * the photo list zipped into photos_.
 */
public class LinodeMigration {

    private Context context;

    public LinodeMigration(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a user without an id, so the caller signs up a new one.
     */
    public HPSUser convertUser(HPSUser user) {
        if (user.getUserId() == null) return null;
        user.setUserId(HPSStorage.getAnonToken());
        if (user.getStatus() == null) user.setStatus("ACTIVE");
        if (user.getPhotos() != null) user.setPhotos_(new Gson().toJson(user.getPhotos()));
        return user;
    }
}
