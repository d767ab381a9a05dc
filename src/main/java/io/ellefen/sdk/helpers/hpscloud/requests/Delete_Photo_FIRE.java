/*
 * Removes one photo from the current Parse user's "photos" field, which holds a JSON list of
 * HPSPhoto, and reports the removed photo's file name. On subscribe it calls makeRequest.
 * tryRequest rewrites the list and saves the Parse user in the background. When the save succeeds,
 * the converted HPSUser is cached in HPSStorage and the stored fileName is emitted. When it fails,
 * onError receives the ParseException.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class Delete_Photo_FIRE extends ConnectionStableRequest<String,Boolean> {
    private String photoId;
    private String fileName;

    public Delete_Photo_FIRE(Context context, HPSCallback<String> callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Stores the photo id for tryRequest; the work starts only when the Observable is subscribed.
     */
    public Observable<HPSResponse<String>> asObservable(String photoId) {
        this.photoId = photoId;

        return Observable.create(new Observable.OnSubscribe<HPSResponse<String>>() {
            @Override
            public void call(Subscriber subscriber) {
                Delete_Photo_FIRE.this.subscriber = subscriber;
                makeRequest();
            }
        });
    }

    @Override
    void tryRequest() {
        // The fileName field is read later by returnResult from the save callback.
        fileName = updateCurrentUser(photoId);
    }

    /**
     * Emits fileName, which is null when no photo matched. The value goes to the subscriber, then
     * the callback, and only then is the stream completed.
     */
    void returnResult(Boolean res) {
        Log.e("Delete_Photo_PRS", "Successfully deleted");
        subscriber.onNext(new HPSResponse<>(fileName));
        if (callback != null) callback.onSuccess(fileName);
        subscriber.onCompleted();
    }

    @Override
    void returnResult(List<Boolean> list) {

    }

    /**
     * A null photoId skips everything, returns null and never emits. For example, with photos [{a,
     * x.jpg}, {b, y.jpg}] and photoId "b", this returns "y.jpg" and saves a list holding only the
     * "a" entry.
     */
    private String updateCurrentUser(String photoId) {
        String fileName = null;
        if (photoId != null) {
            List<HPSPhoto> photosList = new ArrayList<>();
            final ParseUser parseUser = ParseUser.getCurrentUser();
            String photosJson = (String) parseUser.get("photos");
            if (photosJson != null && !photosJson.isEmpty()) {
                Type itemsListType = new TypeToken<List<HPSPhoto>>() {
                }.getType();
                photosList = new Gson().fromJson(photosJson, itemsListType);
            }
            HPSPhoto photoToDel = null;
            // If several entries share the id, the last match is the one removed; only one entry
            // is ever removed.
            for (HPSPhoto p : photosList) {
                if (p.getPhotoId().equals(photoId)) {
                    photoToDel = p;
                }
            }
            if (photoToDel != null) {
                fileName = photoToDel.getFileName();
                photosList.remove(photoToDel);
            }
            // The list is written back and saved even when nothing matched, so the request still
            // succeeds with a null file name.
            photosJson = new Gson().toJson(photosList);
            parseUser.put("photos", photosJson);

            parseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("Delete_Photo_PRS", "ParseUser photos updated");
                        ParseConverter.print("Delete_Photo_PRS", parseUser);
                        // The local copy is refreshed only after the server accepted the save.
                        HPSUser hpsUser = ParseConverter.getHPSUser(parseUser);

                        HPSStorage.saveCurrentUser(hpsUser);
                        returnResult(true);

                    } else {
                        Log.e("Delete_Photo_PRS", "ParseUser photos ERROR");
                        onError(e);
                    }
                }
            });
        }
        return fileName;
    }

}
