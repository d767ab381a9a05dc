/*
 * The presenter loads the photos and calls back showPhotos, which replaces both the adapter and
 * the list that the button handlers index into. The horizontal list snaps page by page, so the
 * first visible item is the photo on screen, and its position picks the photo to make main or to
 * delete. Adding a photo goes through the system content picker, and the returned path is passed
 * to the presenter along with fireBaseStorage.
 */
package io.ellefen.amaretto.ui.selfie.new_profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.PhotoUI;
import io.ellefen.amaretto.ui._base.BaseFragment;
import io.ellefen.amaretto.ui.profile.PhotoAdapter;
import io.ellefen.amaretto.ui.profile.ProfilePresenter;
import io.ellefen.amaretto.ui.profile.ProfileView;
import io.ellefen.amaretto.util.firebase_storage.FireBaseStorage;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The profile tab: the current user's photos one per page; the buttons act on the photo shown.
 */
public class ProfileFragment extends BaseFragment implements ProfileView {

    /**
     * Request code matched in onActivityResult to tell the picker's result apart from others.
     */
    private static final int PICK_PHOTO_CODE = 7001;

    @Inject
    ProfilePresenter presenter;

    @Inject
    FireBaseStorage fireBaseStorage;

    private RecyclerView photosList;
    private LinearLayoutManager layoutManager;
    /**
     * Starts empty, so the bounds checks reject every position until the first showPhotos.
     */
    private List<PhotoUI> photos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getAppComponent().inject(this);
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        photosList = (RecyclerView) root.findViewById(R.id.profilePhotos);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        photosList.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(photosList);
        root.findViewById(R.id.profileAddPhoto).setOnClickListener(v -> pickPhoto());
        root.findViewById(R.id.profileSetMain).setOnClickListener(v -> setMainPhoto(currentPosition()));
        root.findViewById(R.id.profileDeletePhoto).setOnClickListener(v -> deletePhoto(currentPosition()));
        // The view must be set before initUI, which asks the presenter to load the photos.
        presenter.setView(this);
        initUI();
        return root;
    }

    @Override
    public void initUI() {
        presenter.loadPhotos();
    }

    private void pickPhoto() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Passes the Uri's path string to the presenter.
            addPhoto(data.getData().getPath());
        }
    }

    public void addPhoto(String path) {
        presenter.addPhoto(fireBaseStorage, path);
    }

    public void setMainPhoto(int position) {
        // Position -1, which findFirstVisibleItemPosition returns when nothing is visible, or any
        // index past the end is ignored.
        if (position >= 0 && position < photos.size()) presenter.setMainPhoto(photos.get(position));
    }

    public void deletePhoto(int position) {
        if (position >= 0 && position < photos.size()) presenter.deletePhoto(fireBaseStorage, photos.get(position));
    }

    private int currentPosition() {
        // Once the snap has settled, this is the photo filling the page; during a swipe it can
        // still be the one leaving the screen.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void showPhotos(List<PhotoUI> photos) {
        this.photos = photos;
        // Builds a new adapter on each call instead of updating the old one.
        photosList.setAdapter(new PhotoAdapter(getActivity(), photos, null, true));
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
