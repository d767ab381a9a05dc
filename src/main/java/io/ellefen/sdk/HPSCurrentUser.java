/*
 * Exposes the signed-in user's cached profile and settings and sends profile changes. Reads go to
 * the user object held in HPSStorage, while each update builds a new PatchSelf with the stored
 * context and returns its observable. The photo helpers edit the cached user's photo list in place
 * and save the user back. initialize must be called first so the context is set before any
 * PatchSelf is built.
 */
package io.ellefen.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.helpers.APIHelper;
import io.ellefen.sdk.helpers.hpscloud.requests.PatchSelf;
import io.ellefen.util.storage.HPSStorage;

import java.util.List;

import rx.Observable;

public class HPSCurrentUser {

    private static APIHelper helper;
    private static Context context;

    static void initialize(Context ctx, APIHelper hp) {
        helper = hp;
        context = ctx;
    }

    /**
     * the function determine if the user can be in member behaviour
     */
    public static boolean isMemberBehaviour() {
        // Access is granted on any one of three grounds: memberType MEMBER, an unexpired
        // free-access time, or the female-targeting rule below. Example: memberType FREE,
        // freeAccess one hour ahead and FULL_FIREBASE true give true; with FULL_FIREBASE false the
        // expiry is ignored.
        boolean isMember = "MEMBER".equals(getCurrentUser().getMemberType());
        boolean hasFreeAccess = false;
        Long freeAccessExpire = HPSCurrentUser.getCurrentUser().getFreeAccess();
        if (freeAccessExpire != null)
            hasFreeAccess = (ELLEFEN.FULL_FIREBASE) ? freeAccessExpire > System.currentTimeMillis() : false;
        return isMember || hasFreeAccess || isFemaleInFreeGroup();
    }

    /**
     * @return true if the user is female and looking for male or fluent
     */
    private static boolean isFemaleInFreeGroup() {
        // True only when gender is FEMALE and target is MALE or FLUENT; a FEMALE user targeting
        // FEMALE gets false.
        boolean gender = "FEMALE".equals(HPSCurrentUser.getCurrentUser().getGender());
        Log.e("HPSCurrentUser", "gender! " + gender);
        // A FLUENT target counts as free access as well
        boolean target = "MALE".equals(HPSCurrentUser.getCurrentUser().getTarget()) || "FLUENT".equals(HPSCurrentUser.getCurrentUser().getTarget());
        Log.e("HPSCurrentUser", "target! " + target);
        return gender && target;
    }

    public static HPSUser getCurrentUser() {
        return HPSStorage.getUser();
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> turnSearchVisibilty(boolean val) {
        return new PatchSelf(context).turnSearchVisibilty(val);
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> turnMapVisibility(boolean val) {
        return new PatchSelf(context).turnMapVisibility(val);
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateGCMToken(String gcmToken, String pushToken) {
        return new PatchSelf(context).updateGCMToken(pushToken);
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateMembership(String memberType) {
        return new PatchSelf(context).updateMembership(memberType);
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateSlogan(String slogan) {
        return new PatchSelf(context).updateSlogan(slogan);
    }

    /**
     * Returns null when no user is cached or when reading the gender throws; the error is logged
     * instead of passed on.
     */
    public static String getSelfGender() {
        HPSUser user = getCachedUser();
        String gender = null;
        try {
            if (user != null) gender = user.getGender();
        } catch (Exception e) {
            Log.e("HPSCurrentUser", "getSelfGender(): ", e);
        }
        return gender;
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateSelfGender(final String gender) {
        return new PatchSelf(context).updateSelfGender(gender);
    }

    public static String getTargetGender() {
        HPSUser user = getCachedUser();
        String target = null;
        try {
            if (user != null) target = user.getTarget();
        } catch (Exception e) {
            Log.e("HPSCurrentUser", "getTargetGender(): ", e);
        }
        return target;
    }

    public static int getRadius() {
        // Falls back to 50 when no radius has been saved.
        return HPSStorage.getInt("RADIUS", 50);
    }

    public static void setRadius(int val) {
        HPSStorage.saveInteger("RADIUS", val);
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateTargetGender(final String gender) {
        return new PatchSelf(context).updateTargetGender(gender);
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateTargetGenderWithVisibility(final String gender) {
        // The search-visibility request is subscribed here with an empty success handler and
        // logged errors; visibility is turned on only if the cached user has at least one photo.
        // The target-gender observable is returned to the caller.
        new PatchSelf(context).turnSearchVisibilty(isAllowToBeVisible()).subscribe(hpsResponse -> {
        }, err -> io.ellefen.util.logging.logging.Log.e("HPSCurrentUser", "Error: ", err));
        return new PatchSelf(context).updateTargetGender(gender);
    }

    public static UsersLocation getLastLocation() {
        HPSUser user = getCachedUser();
        UsersLocation location = null;
        try {
            if (user != null) location = user.getLocation();
        } catch (Exception e) {
            Log.e("HPSCurrentUser", "getLastLocation(): ", e);
        }
        return location;
    }

    public static Location getCurrentLocation() {
        UsersLocation lastLocation = getLastLocation();
        if (lastLocation == null) return null;
        // The Location has an empty provider name and carries only latitude and longitude; null is
        // returned above when no location is cached.
        Location location = new Location("");
        location.setLatitude(lastLocation.getLat());
        location.setLongitude(lastLocation.getLng());
        return location;
    }

    public static Observable<HPSResponse<HPSSelfUserResponse>> updateLocation(Location location) {
        // The timestamp uses server-adjusted time and is saved when this method is called, before
        // the returned request runs.
        HPSStorage.saveLong("LAST_TIME_LOCATION_UPDATED", HPSSystem.getServerTime());
        return new PatchSelf(context).updateLocation(location);
    }

    public static void addCachedPhoto(HPSPhoto photo) {
        HPSUser user = getCachedUser();
        // Needs a cached user with a non-null photo list; the merged list is written back and the
        // whole user saved.
        List<HPSPhoto> list = user.getPhotos();
        list = merge(photo, list);
        user.setPhotos(list);
        HPSStorage.saveCurrentUser(user);
    }

    /**
     * Replaces the first photo with the same id or appends it, changing and returning the same
     * list. Example: ids [a, b] with photo b sets index 1; with photo c the list becomes [a, b,
     * c]. An element whose id comparison throws is skipped.
     */
    private static List<HPSPhoto> merge(HPSPhoto photo, List<HPSPhoto> photos) {
        int pos = -1;
        for (int i = 0; i < photos.size(); i++) {
            HPSPhoto p = photos.get(i);
            try {
                if (p.getPhotoId().equals(photo.getPhotoId())) {
                    pos = i;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (pos == -1) {
                photos.add(photo);
            } else {
                photos.set(pos, photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photos;
    }

    public static void removedCachedPhoto(String photoId) {
        HPSUser user = getCachedUser();
        List<HPSPhoto> list = user.getPhotos();
        int pos = -1;
        // The loop does not break, so the last matching index wins and only that one entry is
        // removed: [a, b, a] minus a gives [a, b].
        for (int i = 0; i < list.size(); i++) {
            HPSPhoto p = list.get(i);
            if (p.getPhotoId().equals(photoId)) {
                pos = i;
            }
        }
        if (pos != -1) list.remove(pos);
        // The user is saved even when no photo matched.
        HPSStorage.saveCurrentUser(user);
    }

    private static HPSUser getCachedUser() {
        HPSUser user = HPSStorage.getUser();
        if (user == null) {
            // Only logs; the null is still returned and callers must handle it.
            Log.e("HPSCurrentUser", "WANING! - getCachedUser(): SoulCurrentUser: CurrentUser is not cached.  Please authorize again.");
        }
        return user;
    }

    private static boolean isAllowToBeVisible() {
        // Visible only when the photo list exists and is not empty.
        HPSUser current = HPSCurrentUser.getCurrentUser();
        return current.getPhotos() != null && !current.getPhotos().isEmpty();
    }

}
