/*
 * Saves a new photo record for the current user and reports it through an Rx Observable and an
 * optional callback. asObservable keeps the URL, file name and chat id in fields. Subscribing
 * stores the subscriber and starts the inherited request cycle, and tryRequest builds the photo
 * there. With no chat id, the photo is appended to the JSON list kept in the Parse user's "photos"
 * field, and the user is saved in the background. With a chat id, the photo is written to the
 * Firebase node chat_photos/<own user id>/<chat id>/<photo id>. Both paths end in returnResult.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class Add_Photo_FIRE extends ConnectionStableRequest<HPSPhotoResponse, HPSPhoto> {

    private DatabaseReference mDatabase;
    private String photoUrl;
    private String chatId;
    private boolean isMain = false;
    private String fileName;

    public Add_Photo_FIRE(Context context, HPSCallback<HPSPhotoResponse> callback) {
        this.callback = callback;
        this.context = context;
        // The database root is taken once, at construction, and every chat write of this request
        // is made below it.
        this.mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    void onSubscribe(Subscriber<? super HPSResponse<HPSPhotoResponse>> subscriber) {
        this.subscriber = subscriber;
        prepareQuery();
        makeRequest();
    }

    private void prepareQuery() {
    }

    /**
     * The arguments go into fields before the Observable exists, so a subscription reads whatever
     * the last call stored. A null chatId selects the user-profile path.
     */
    public Observable<HPSResponse<HPSPhotoResponse>> asObservable(String photoUrl, String fileName, String chatId) {
        this.photoUrl = photoUrl;
        this.fileName = fileName;
        this.chatId = chatId;
        return Observable.create(subscriber -> onSubscribe(subscriber));
    }

    @Override
    void tryRequest() {
        // 130 random bits printed in base 32 give at most 26 characters (130 / 5). The same string
        // is the photo id and the child key under the chat node.
        String key = new BigInteger(130, new SecureRandom()).toString(32);
        HPSPhoto photo = new HPSPhoto();
        photo.setPhotoId(key);
        photo.setUrl(photoUrl);
        photo.setFileName(fileName);
        photo.setStatus("NONE");
        if (isMain) photo.setStatus("MAIN");

        if (chatId == null) {
            updateCurrentUser(photo);
        } else {
            // The own user id is read when the request runs, so a current user must be set by
            // then.
            String selfId = HPSCurrentUser.getCurrentUser().getUserId();
            DatabaseReference photoPath = mDatabase.child("chat_photos").child(selfId).child(chatId);
            photoPath.child(key).setValue(photo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) returnResult(photo);
                        // onSuccess
                    else {
                        // On a failed write, a fresh HPSPhoto is passed instead of the one just
                        // built, and returnResult tells the two apart only by whether the photo id
                        // is null.
                        returnResult(new HPSPhoto());
                        // onError
                    }
                }
            });
        }

    }

    /**
     * A null photo id means failure: the subscriber gets onError, then the callback gets an error
     * with code 0, and no onCompleted follows. Otherwise the order is onNext, then
     * callback.onSuccess, then onCompleted.
     */
    void returnResult(HPSPhoto hpsPhoto) {
        if (hpsPhoto.getPhotoId() == null) {
            subscriber.onError(new Throwable("Photo saving failed"));
            if (callback != null)
                callback.onError(new HPSError("Photo saving failed", 0));
        } else {
            subscriber.onNext(new HPSResponse<>(new HPSPhotoResponse(hpsPhoto)));
            if (callback != null)
                callback.onSuccess(new HPSPhotoResponse(hpsPhoto));

            subscriber.onCompleted();
        }
    }

    @Override
    void returnResult(List<HPSPhoto> all) {}

    private void updateCurrentUser(HPSPhoto prsPhoto) {
        List<HPSPhoto> photosList = new ArrayList<>();
        ParseUser parseUser = ParseUser.getCurrentUser();
        // The field holds the whole photo list as one JSON string. A missing or empty value starts
        // a new list instead of being parsed.
        String photosListJson = (String) parseUser.get("photos");
        if (photosListJson != null && !photosListJson.isEmpty()) {
            Type itemsListType = new TypeToken<List<HPSPhoto>>() {}.getType();
            Gson gson = new Gson();
            photosList = gson.fromJson(photosListJson, itemsListType);
        }
        photosList.add(prsPhoto);
        Gson gson = new Gson();
        photosListJson = gson.toJson(photosList);

        // The full list is written back with the new photo at the end. Duplicates are not checked.
        parseUser.put("photos", photosListJson);
        parseUser.saveInBackground(e -> onUserSaved(parseUser, prsPhoto, e));
    }

    /**
     * On success, the saved Parse user is converted and cached locally before the result is
     * emitted, so readers of the stored user see the new photo. A save error goes to the inherited
     * onError.
     */
    void onUserSaved(ParseUser parseUser, HPSPhoto prsPhoto, ParseException e) {
        if (e == null) {
            Log.d("Add_Photo_PRS", "ParseUser photos updated");
            ParseConverter.print("Add_Photo_PRS", parseUser);
            HPSUser hpsUser = ParseConverter.getHPSUser(parseUser);
            HPSStorage.saveCurrentUser(hpsUser);
            returnResult(prsPhoto);
        } else {
            Log.e("Add_Photo_PRS", "ParseUser photos ERROR");
            onError(e);
        }
    }
}
