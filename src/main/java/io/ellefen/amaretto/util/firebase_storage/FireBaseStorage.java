/*
 * Uploads and deletes photos in cloud storage. Each method makes a new FireCloudBaseStorage and
 * passes its arguments on unchanged. savePhoto reports its outcome only through the two callbacks
 * it is given.
 */
package io.ellefen.amaretto.util.firebase_storage;

import io.ellefen.sdk.helpers.hpscloud.firebase.FireCloudBaseStorage;

import rx.functions.Action1;
import rx.functions.Action2;

public class FireBaseStorage {

    public void savePhoto(String currentUserId, String receiverId, String localImagePath, Action2<String, String> successCallback, Action1<Throwable> failureCallback) {
        FireCloudBaseStorage cloudBaseStorage = new FireCloudBaseStorage();
        cloudBaseStorage.savePhoto(currentUserId, receiverId, localImagePath, successCallback, failureCallback);
    }

    public void deletePhoto(String userId, String path) {
        FireCloudBaseStorage cloudBaseStorage = new FireCloudBaseStorage();
        cloudBaseStorage.deletePhoto(userId, path);
    }

}
