/*
 * Keeps the signed-in user's own profile in step across local storage and the Firebase "users"
 * tree, and maintains the geo index entries that let other users find this one. Each public method
 * returns an Observable that, when subscribed, changes one field on the current user, saves it
 * with HPSStorage, emits the updated user and completes, and then starts background tasks that
 * write that field under users/<selfId>. Visibility, location, gender and target changes also run
 * helper chains that either patch the user's geo index path or remove it. The geoPath stored on
 * the user links those chains: patching replaces an older path, and hiding clears it.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;
import android.location.Location;

import bolts.Task;

import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.GeoFireManager_;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.util.DeviceUtil;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.util.Random;

import rx.Observable;
import rx.Subscriber;

public class PatchSelf {

    private Context context;

    /**
     * Root reference from HPSFirebase; every field write in this class goes under its "users"
     * child.
     */
    private DatabaseReference mDatabase;
    private GeoFireManager_ geoFireManager;

    /**
     * Captured once in the constructor, while the local user object is read again on every call.
     */
    private String selfId;

    /**
     * Requires a current user to exist already, since the constructor reads its id at once.
     */
    public PatchSelf(Context context) {
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
        geoFireManager = new GeoFireManager_(context);
        selfId = HPSCurrentUser.getCurrentUser().getUserId();
    }


    //-----------------------------------------------------------//
    // UPDATE USER DATABASE PATHS (& USERS CURRENT USER VALUE)
    //
    //-----------------------------------------------------------//
    public  Observable<HPSResponse<HPSSelfUserResponse>> turnSearchVisibilty(boolean val) {
        // Nothing runs until subscription; the subscriber receives the locally saved user before
        // the Firebase write starts, and that write runs on a Bolts background thread whose
        // outcome is not reported to the caller.
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setSearchVisible(val);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("searchVisible")
                    .setValue(val));

            // The new visibility decides whether the geo index entry is added or removed; this
            // task reads the already saved local user, so it sees the new flag.
            Task.callInBackground(() -> makeVisibleOrRemoveIdxs());
        });
    }

    /**
     * Same pattern as turnSearchVisibilty, but only the mapVisible field is written and the geo
     * index is left alone.
     */
    public  Observable<HPSResponse<HPSSelfUserResponse>> turnMapVisibility(boolean val) {
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setMapVisible(val);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("mapVisible")
                    .setValue(val));
        });
    }

    /**
     * Stores the push token locally and under pushToken, with no index work.
     */
    public  Observable<HPSResponse<HPSSelfUserResponse>> updateGCMToken(final String GCMToken) {
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setPushToken(GCMToken);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("pushToken")
                    .setValue(GCMToken));
        });
    }

    /**
     * The membership string is stored as given under memberType.
     */
    public Observable<HPSResponse<HPSSelfUserResponse>> updateMembership(final String membership) {
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setMemberType(membership);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("memberType")
                    .setValue(membership));
        });
    }

    /**
     * The timestamp is written unchanged under freeAccess; no conversion or validation is done
     * here.
     */
    public Observable<HPSResponse<HPSSelfUserResponse>> updateFreeAccess(final long timestamp) {
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setFreeAccess(timestamp);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("freeAccess")
                    .setValue(timestamp));
        });
    }

    public Observable<HPSResponse<HPSSelfUserResponse>> updateSlogan(final String slogan) {
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setSlogan(slogan);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("slogan")
                    .setValue(slogan));
        });
    }

    // When user changes his gender. This changes geofire indexes
    public Observable<HPSResponse<HPSSelfUserResponse>> updateSelfGender(final String gender) {
        // Gender is one input to the index path, so a visible user needs a new index entry after
        // it changes.
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setGender(gender);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("gender")
                    .setValue(gender));

            // Runs alongside the field write rather than after it; it reads the local user saved
            // above, so the new gender is already in place.
            Task.callInBackground(() -> patchUserIdxIfVisible());
        });
    }

    // When user changes his search target
    public  Observable<HPSResponse<HPSSelfUserResponse>> updateTargetGender(final String targetGender) {
        return Observable.create(subscriber -> {
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setTarget(targetGender);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

             Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("target")
                    .setValue(targetGender));


            // Target is the other input to the index path besides gender and location, so the
            // index is patched again if the user is search-visible.
            Task.callInBackground(() -> patchUserIdxIfVisible());
        });
    }

    // Stores the new location and refreshes the user's geo indexes
    public  Observable<HPSResponse<HPSSelfUserResponse>> updateLocation(final Location location) {
        return Observable.create(subscriber -> {
            // Only latitude and longitude are kept; the rest of the Location data is dropped.
            UsersLocation usersLocation = new UsersLocation(location.getLatitude(), location.getLongitude());
            HPSUser user = HPSCurrentUser.getCurrentUser();
            user.setLocation(usersLocation);
            HPSStorage.saveCurrentUser(user);
            HPSSelfUserResponse selfResponse = new HPSSelfUserResponse(HPSCurrentUser.getCurrentUser());

            subscriber.onNext(new HPSResponse<HPSSelfUserResponse>(selfResponse));
            subscriber.onCompleted();

            Task.callInBackground(() -> mDatabase
                    .child("users")
                    .child(selfId)
                    .child("location")
                    .setValue(usersLocation));

            // Re-evaluated rather than patched directly, so a hidden user gets the removal path
            // and a visible one gets an index built from the new location.
            Task.callInBackground(() -> makeVisibleOrRemoveIdxs());
        });
    }


    //-----------------------------------------------------------//
    // HELPER METHODS FOR BOTH ACTIVE USER AND NEARBY USERS IDX
    // --------------------------------------------------------//
    // LEVEL1
    private Void patchUserIdxIfVisible() {
        // Returns Void so it can serve as the Callable for Task.callInBackground; unlike
        // makeVisibleIfLocationExist it does not check that a location exists before patching.
        HPSUser user = HPSCurrentUser.getCurrentUser();
        if (user.isSearchVisible()) {
            Log.e("PatchSelf", "patch TARGET: " + user.getGender() + "/" + user.getTarget() );
            patchUserIdx(user.getLocation(), user);
        }
        return(null);
    }

    // LEVEL1
    private Void makeVisibleOrRemoveIdxs() {
        // Chooses between patching and removing from the saved searchVisible flag alone.
        HPSUser user = HPSCurrentUser.getCurrentUser();
        if (user.isSearchVisible()) {
            makeVisibleIfLocationExist(user);
        } else {
            removeUserIdxIfVisible(user);
        }
        return(null);
    }

    // LEVEL2 (Make the user visible if he has a location)
    private void makeVisibleIfLocationExist(HPSUser user) {
        // A user with no location has nothing to index yet, so nothing happens.
        if (user.getLocation() != null) {
            Log.e("PatchSelf", "patch VISIBILITY: " + user.getGender() + "/" + user.getTarget() );
            patchUserIdx(user.getLocation(), user);
        }
    }

    // LEVEL2 (Clear the stored geo path and remove the user from the patched location)
    private void removeUserIdxIfVisible(HPSUser user) {
        // Both values are read before clearing, so the removal below still knows which path to
        // delete.
        String geoPath = user.getGeoPath();
        String userId = user.getUserId();

        // Cleared and saved locally first, so a later patch finds no old path and does not try to
        // remove it again.
        user.setGeoPath(null);
        HPSStorage.saveCurrentUser(user);

        Log.e("PatchSelf", "patch REMOVE GEOPOINT: " + geoPath );
        removeGeoPoint(userId, geoPath);
    }

    // LEVEL3 (Here we make when user turns visibility false)
    private void removeGeoPoint(String userId, String geoPath) {
        // Removes both the user's stored geo path entry and the active index entry at that path.
        removeGeoPath(userId, geoPath);
        geoFireManager.removeActiveIdxUsers(geoPath);
    }

    // LEVEL4 Here we remove the geopath when user is not visible
    private void removeGeoPath(String userId, String geoPath) {
        // A user who was never indexed has no geoPath, so the stored-path removal is skipped.
        if (geoPath != null) {
            geoFireManager.removeGeoPath(userId, geoPath);
        }
    }

    // LEVEL3 (Here we make when user is visible and his index changes)
    private void patchUserIdx(UsersLocation locations, HPSUser user) {
        // The index path is derived from location, gender and target; a null result means no index
        // can be built, and that case is only logged in the else branch.
        String indexPath = DeviceUtil.getIndexPath(locations, user.getGender(), user.getTarget(), context);
        if (indexPath != null) {

            // The random number only tags log lines, so the start of one patch and its callback
            // can be matched when several patches overlap.
            int ran = new Random().nextInt(100000);
            Log.e("PatchSelf", "patchUserIdx: " + user.getGender() + "/" + user.getTarget() + "(" + indexPath + ") " + ran );

            // The callback runs once the active index entry has been written, and only then is the
            // old path compared with the new one.
            geoFireManager.patchActiveIdxUsers(locations, indexPath, s -> {
                Log.e("PatchSelf", "patchActiveIdxUsers patched: " + user.getGeoPath() + "    ---    (" + indexPath + ") " + ran );

                // Example: stored path A and new path B means A's active entry is removed and B is
                // saved; if the stored path already equals B, nothing is removed and B is saved
                // again.
                if (user.getGeoPath() != null && indexPath != null && !user.getGeoPath().equals(indexPath)) {
                    // Previous geo path exist and it doesnt equal current index will delete prevoius path
                    geoFireManager.removeActiveIdxUsers(user.getGeoPath());
                }
                Log.e("PatchSelf", "patchGeoPath: (" + indexPath + ") " + ran );
                // Saved only after the new entry exists, so geoPath changes only once the new
                // index entry has been written.
                patchGeoPath(user, indexPath);
            });
        } else {

            Log.e("PatchSelf",
                    "ERROR (patchUserIdx): indexPath is NULL:   gender = "
                            + user.getGender() + " : target = " + user.getTarget());
        }
    }

    // LEVEL4 Here we store the new geopath locally and in firebase
    private HPSUser patchGeoPath(HPSUser user, String geoPath) {
        // Saved locally first, then passed to GeoFireManager_ to store in Firebase.
        user.setGeoPath(geoPath);
        Log.e("PatchSelf", "patchGeoPath saveCurrentUser: " + user.getGender() + "/" + user.getTarget() + "_____ geoPath: " + geoPath );
        HPSStorage.saveCurrentUser(user);
        Log.e("PatchSelf", "patchGeoPath SAVE FIREBASE: ");
        geoFireManager.patchGeoPath(user, geoPath);
        return user;
    }
}
