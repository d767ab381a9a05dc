/*
 * Manages the current user's photos for a ProfileView, which setView must provide before any call.
 * loadPhotos maps HPSMedia.getMyPhotos to PhotoUI and pushes the list to the view. Adding, setting
 * the main photo and deleting each go through RequestsAppsAdapter with a success and an error
 * callback. After an add or delete succeeds, the HPSCurrentUser photo cache is updated first, and
 * loadPhotos then shows the new cache.
 */
package io.ellefen.amaretto.ui.profile;

import android.app.Activity;

import io.ellefen.amaretto.model.PhotoUI;
import io.ellefen.amaretto.ui.selfie.RequestsAppsAdapter;
import io.ellefen.amaretto.util.firebase_storage.FireBaseStorage;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's photos: each change goes through RequestsAppsAdapter, and the view is then
 * shown the cached user's photos again.
 */
public class ProfilePresenter {

    private Activity rootActivity;
    private ProfileView view;

    public ProfilePresenter() {
    }

    public void setRootActivity(Activity activity) {
        this.rootActivity = activity;
    }

    public void setView(ProfileView view) {
        this.view = view;
    }

    /**
     * Rebuilds the list from scratch each time, so the view always gets a complete new list.
     */
    public void loadPhotos() {
        List<PhotoUI> photos = new ArrayList<>();
        for (HPSPhoto p : HPSMedia.getMyPhotos()) {
            PhotoUI photo = new PhotoUI();
            photo.setId(p.getPhotoId());
            photo.setUrl(p.getUrl());
            photo.setStatus(p.getStatus());
            // A photo counts as main only when its status is exactly "MAIN".
            photo.setMain("MAIN".equals(p.getStatus()));
            photos.add(photo);
        }
        view.showPhotos(photos);
    }

    /**
     * Uploads the file first; the album record is made only after the upload succeeds.
     */
    public void addPhoto(FireBaseStorage fireBaseStorage, String path) {
        // A failed upload goes to onError and no album change is made.
        RequestsAppsAdapter.uploadPhoto(fireBaseStorage, path, null, this::onPhotoAdded, this::onError);
    }

    void onPhotoAdded(HPSResponse<HPSPhotoResponse> res) {
        // On an error response the message is shown and the list is not reloaded.
        if (res.isErrorHappened()) {
            view.showError(res.getError().getMessage());
        } else {
            // The cache is updated before loadPhotos, which reads the photos back from it.
            HPSCurrentUser.addCachedPhoto(res.getResponse().getPhoto());
            loadPhotos();
        }
    }

    public void setMainPhoto(PhotoUI photo) {
        RequestsAppsAdapter.setMainPhoto(photo, this::onDone, this::onError);
    }

    public void deletePhoto(FireBaseStorage fireBaseStorage, PhotoUI photo) {
        RequestsAppsAdapter.deletePhoto(fireBaseStorage, photo, this::onPhotoDeleted, this::onError);
    }

    void onPhotoDeleted(String photoId) {
        // The deleted id is removed from the cache first, so the reload no longer lists it.
        HPSCurrentUser.removedCachedPhoto(photoId);
        loadPhotos();
    }

    void onDone(HPSResponse res) {
        // The list is reloaded even after an error, so the view shows what the cache holds.
        if (res.isErrorHappened()) view.showError(res.getError().getMessage());
        loadPhotos();
    }

    void onError(Throwable e) {
        view.showError(e.getMessage());
    }
}
