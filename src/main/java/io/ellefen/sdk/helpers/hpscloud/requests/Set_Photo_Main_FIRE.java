/*
 * Reads the current Parse user's "photos" field as a JSON list of HPSPhoto, marks the photo whose
 * id equals the requested one MAIN and every other photo NONE, writes the list back as JSON and
 * saves the user in the background. asObservable stores the photo id and starts the request once
 * subscribed. tryRequest does the edit. The save callback then either caches the converted user
 * through HPSStorage and emits one empty response, or hands the exception to onError.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseUser;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.util.storage.HPSStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Marks one photo MAIN and the others NONE in the current Parse user's "photos" JSON list and
 * saves the user.
 */
public class Set_Photo_Main_FIRE extends ConnectionStableRequest<Void, Boolean> {

    private String photoId;

    public Set_Photo_Main_FIRE(Context context, HPSCallback<Void> callback) {
        this.callback = callback;
        this.context = context;
    }

    public Observable<HPSResponse<Void>> asObservable(String photoId) {
        this.photoId = photoId;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        List<HPSPhoto> photosList = new ArrayList<>();
        String photosJson = (String) parseUser.get("photos");
        // A missing or empty field leaves the list empty, so "[]" is written back.
        if (photosJson != null && !photosJson.isEmpty()) {
            Type itemsListType = new TypeToken<List<HPSPhoto>>() {}.getType();
            photosList = new Gson().fromJson(photosJson, itemsListType);
        }
        for (HPSPhoto p : photosList) {
            // For photos with ids a, b and c and photoId b, the statuses become NONE, MAIN, NONE.
            // An id that matches no photo leaves all of them NONE.
            p.setStatus(p.getPhotoId().equals(photoId) ? "MAIN" : "NONE");
        }
        parseUser.put("photos", new Gson().toJson(photosList));
        parseUser.saveInBackground(e -> {
            if (e == null) {
                HPSStorage.saveCurrentUser(ParseConverter.getHPSUser(parseUser));
                returnResult(true);
            } else {
                onError(e);
            }
        });
    }

    void returnResult(Boolean saved) {
        // The Boolean is ignored: subscribers get one HPSResponse wrapping null, then completion,
        // and the callback runs last.
        subscriber.onNext(new HPSResponse<>((Void) null));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(null);
    }

    @Override
    void returnResult(List<Boolean> list) {}

}
