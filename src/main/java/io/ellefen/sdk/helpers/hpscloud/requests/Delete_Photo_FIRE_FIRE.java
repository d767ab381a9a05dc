/*
 * Removes one photo from the current user's photo list and stores the result both in local storage
 * and in Firebase under users/<selfId>/photos_, emitting the removed photo's file name. The photo
 * list is kept on HPSUser twice, as a list and as its JSON string, and both are updated. The local
 * cache is saved before the database write starts. A successful write emits the file name through
 * returnResult; a failed write goes to onError with code 500.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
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
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class Delete_Photo_FIRE_FIRE extends ConnectionStableRequest<String, Boolean> {
    private String photoId;
    private String fileName;
    private String selfId;
    private DatabaseReference mDatabase;

    public Delete_Photo_FIRE_FIRE(Context context, HPSCallback<String> callback) {
        this.callback = callback;
        this.context = context;

        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<String>> asObservable(String photoId) {
        this.photoId = photoId;
        // selfId is captured when asObservable is called, not at subscription, so the write
        // targets the user who was current at that moment.
        this.selfId = HPSCurrentUser.getCurrentUser().getUserId();
        return Observable.create(new Observable.OnSubscribe<HPSResponse<String>>() {
            @Override
            public void call(Subscriber subscriber) {
                Delete_Photo_FIRE_FIRE.this.subscriber = subscriber;
                makeRequest();
            }
        });
    }

    @Override
    void tryRequest() {
        // The fileName field is read later by returnResult once the database write completes.
        fileName = updateCurrentUser(photoId);
    }

    /**
     * Emits fileName, which is null when no entry matched photoId. The subscriber receives it
     * before the callback does.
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
     * A null photoId does nothing, returns null and never emits. For example, with photos [{a,
     * x.jpg}, {b, y.jpg}] and photoId "a", this returns "x.jpg" and stores a list holding only
     * "b".
     */
    private String updateCurrentUser(String photoId) {
        String fileName = null;
        if (photoId != null) {
            List<HPSPhoto> photosList = new ArrayList<>();
            final HPSUser hpsUser = HPSCurrentUser.getCurrentUser();
            String photosJson = hpsUser.getPhotos_();
            if (photosJson != null && !photosJson.isEmpty()) {
                Type itemsListType = new TypeToken<List<HPSPhoto>>() {
                }.getType();
                photosList = new Gson().fromJson(photosJson, itemsListType);
            }
            HPSPhoto photoToDel = null;
            // When several entries share the id, the last match is removed; at most one entry is
            // removed.
            for (HPSPhoto p : photosList) {
                if (p.getPhotoId().equals(photoId)) {
                    photoToDel = p;
                }
            }
            if (photoToDel != null) {
                fileName = photoToDel.getFileName();
                photosList.remove(photoToDel);
            }
            // Both forms of the photo list are updated and cached before the remote write, so the
            // local copy already lacks the photo even if the write below fails.
            hpsUser.setPhotos(photosList);
            photosJson = new Gson().toJson(photosList);
            hpsUser.setPhotos_(photosJson);
            HPSStorage.saveCurrentUser(hpsUser);

            // Only the photos_ JSON string is written remotely; the list form exists only on the
            // local object.
            mDatabase.child("users").child(selfId).child("photos_").setValue(hpsUser.getPhotos_())
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) returnResult(true);
                            else onError(new HPSError(task.getException().getMessage(), 500));
                        }
                    });
        }

        return fileName;
    }

}
