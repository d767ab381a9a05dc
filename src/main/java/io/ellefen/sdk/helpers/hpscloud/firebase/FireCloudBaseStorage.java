/*
 * Uploads and deletes image files in Firebase Storage under the images reference set up by
 * HPSFirebase, optionally inside a per-user folder. savePhoto stores a local file under a random
 * .jpg name and reports back either that name and its download URL, or the failure.
 */
package io.ellefen.sdk.helpers.hpscloud.firebase;

import android.net.Uri;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.ellefen.util.logging.logging.Log;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;

import rx.functions.Action1;
import rx.functions.Action2;

public class FireCloudBaseStorage {

    /**
     * Captured in the constructor, so HPSFirebase.init must run before this class is created.
     */
    private StorageReference imagesRef;

    public FireCloudBaseStorage() {
        imagesRef = HPSFirebase.getInstance().getCloudStorage();
    }

    public void deletePhoto(String userId, String path) {
        // A null userId puts the file directly under the images folder.
        StorageReference currentImageRef = userId == null ? imagesRef : imagesRef.child(userId);
        StorageReference appRef = currentImageRef.child(path);
        // The result of the delete is not observed.
        appRef.delete();
    }

    public void savePhoto(String userId, String chatId, String path, Action2<String, String> successCallback, Action1<Throwable> failureCallback) {

        StorageReference currentImageRef = userId == null ? imagesRef : imagesRef.child(userId);

        // The name is generated before the upload so that the success callback can return the same
        // object name that deletePhoto later takes as its path.
        String pathForImageId = getImageRandomName() + ".jpg";
        StorageReference appRef = currentImageRef.child(pathForImageId);
        Uri file = Uri.fromFile(new File(path));

        UploadTask uploadTask = appRef.putFile(file);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(exception -> {
            exception.printStackTrace();
            failureCallback.call(exception);
        }).addOnSuccessListener(taskSnapshot -> {
            Uri downloadUrl = taskSnapshot.getDownloadUrl();
            Log.d("FireBaseStorage", "getDownloadUrl: " + downloadUrl);
            successCallback.call(pathForImageId, downloadUrl.toString());
        });

    }

    private  String getImageRandomName() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        // The name is a random 130-bit number written in base 28, giving up to 28 characters.
        return new BigInteger(130, random).toString(28);
    }

}
