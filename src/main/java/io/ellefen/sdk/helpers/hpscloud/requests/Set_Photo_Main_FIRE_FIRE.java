/*
 * Marks the requested photo MAIN and every other photo of the cached current HPSUser NONE, stores
 * the user locally and then writes the new photo JSON to Firebase. asObservable records the photo
 * id and the current user's id, then starts the request on subscription. tryRequest edits photos_
 * and saves through HPSStorage. onUserUpdated turns the Firebase task's outcome into one empty
 * response or an HPSError.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.util.storage.HPSStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Marks one photo of the cached HPSUser MAIN and every other one NONE, saves the user locally and
 * writes the updated JSON to "users/<selfId>/photos_" in Firebase.
 */
public class Set_Photo_Main_FIRE_FIRE extends ConnectionStableRequest<Void, Boolean> {
    private String photoId;
    private String selfId;
    private DatabaseReference mDatabase;

    public Set_Photo_Main_FIRE_FIRE(Context context, HPSCallback<Void> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<Void>> asObservable(String photoId) {
        this.photoId = photoId;
        // The id is read once here, so the Firebase path points at whichever user was current when
        // the observable was made.
        this.selfId = HPSCurrentUser.getCurrentUser().getUserId();
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        List<HPSPhoto> photosList = new ArrayList<>();
        HPSUser hpsUser = HPSCurrentUser.getCurrentUser();
        String photosJson = hpsUser.getPhotos_();
        if (photosJson != null && !photosJson.isEmpty()) {
            Type itemsListType = new TypeToken<List<HPSPhoto>>() {}.getType();
            photosList = new Gson().fromJson(photosJson, itemsListType);
        }
        for (HPSPhoto p : photosList) {
            p.setStatus(photoId.equals(p.getPhotoId()) ? "MAIN" : "NONE");
        }
        // Both the photo objects and their JSON form are set, so readers of either field see the
        // same statuses.
        hpsUser.setPhotos(photosList);
        hpsUser.setPhotos_(new Gson().toJson(photosList));
        // The local copy is saved before the Firebase write, so it holds the new statuses whether
        // or not that write succeeds.
        HPSStorage.saveCurrentUser(hpsUser);

        mDatabase.child("users").child(selfId).child("photos_").setValue(hpsUser.getPhotos_())
                .addOnCompleteListener(this::onUserUpdated);
    }

    void onUserUpdated(Task<Void> task) {
        if (task.isSuccessful()) {
            subscriber.onNext(new HPSResponse<>((Void) null));
            if (callback != null) callback.onSuccess(null);
            subscriber.onCompleted();
        } else {
            // Every failed task yields the same fixed message with code 0; the task's own
            // exception is not passed on.
            onError(new HPSError("Photo update failed", 0));
        }
    }

    @Override
    void returnResult(List<Boolean> list) {}

}
