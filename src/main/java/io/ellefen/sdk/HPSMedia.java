/*
 * Reads the current user's photos from the cached user and forwards uploads, main-photo changes
 * and deletions to the shared helper, each with null as the last argument.
 */
package io.ellefen.sdk;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.sdk.helpers.APIHelper;

import java.util.List;

import rx.Observable;

public class HPSMedia {

    private static APIHelper helper;

    static void initialize(APIHelper hp) {
        helper = hp;
    }

    public static List<HPSPhoto> getMyPhotos() {
        return HPSCurrentUser.getCurrentUser().getPhotos();
    }

    public static Observable<HPSResponse<HPSPhotoResponse>> addPhotoToMyAlbum(String chatId, String fileName, String url) {
        // The arguments go to the helper in a different order: url first, then fileName, then
        // chatId.
        return helper.addPhoto(url, fileName, chatId, null);
    }

    public static Observable<HPSResponse<Void>> setPhotoAsMain(final String photoId) {
        return helper.setPhotoAsMain(photoId, null);
    }
    public static Observable<HPSResponse<String>> deleteMyPhotoCloud(final String photoId) {
        return helper.deletePhotoCloud(photoId, null);
    }

}
