/*
 * Holds a user's profile in a form for the screens and converts it both ways. createFrom copies a
 * stored UserRealm, including its photos, into a UserUI, and toHPSUser turns a UserUI into the
 * HPSUser model. The two directions are not symmetric: distance, the main photo URL and the like
 * flag are only filled on the way in, while the relation strings are wrapped in HPSRelation
 * objects on the way out.
 */
package io.ellefen.amaretto.model;

import android.location.Location;

import io.ellefen.kit.localbase.model.PhotoRealm;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.UsersLocation;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class UserUI {
    private String id;
    private String mainPhotoURL;
    private Location location;
    private List<PhotoUI> photos;
    private String slogan;
    private Integer distance;
    private String myRelation;
    private String userRelation;
    /**
     * Set by createFrom when userRelation is LIKE in any letter case; toHPSUser does not carry it
     * over.
     */
    private boolean isLike = false;
    private boolean mapVisible = false;
    private boolean searchVisible = false;
    private String pushToken;

    public static UserUI createFrom(UserRealm realm) {
        UserUI user = new UserUI();
        user.setId(realm.getUserId());

        // A latitude of exactly 0 leaves location null, whatever the longitude is.
        if (realm.getLat() != 0) {
            Location location = new Location("");
            location.setLatitude(realm.getLat());
            location.setLongitude(realm.getLng());
            user.setLocation(location);
        }

        user.setDistance(realm.getDistance());

        // A null photo list leaves photos null rather than empty, and toHPSUser has to cope with
        // that later.
        RealmList<PhotoRealm> photoRealms = realm.getPhotos();
        if (photoRealms != null) {
            List<PhotoUI> photos = new ArrayList<>();
            for (PhotoRealm realmPhoto : photoRealms) {
                PhotoUI photo = new PhotoUI();
                photo.setId(realmPhoto.getPhotoId());
                photo.setUrl(realmPhoto.getUrl());
                // Status MAIN marks the photo and sets mainPhotoURL. If several photos carry it,
                // the last one in the list wins; if none do, mainPhotoURL stays null.
                if ("MAIN".equals(realmPhoto.getStatus())) {
                    photo.setMain(true);
                    user.setMainPhotoURL(realmPhoto.getUrl());
                }
                photo.setStatus(realmPhoto.getStatus());
                photos.add(photo);
            }
            user.setPhotos(photos);
        }
        user.setMapVisible(realm.getMapVisible());
        user.setSearchVisible(realm.getSearchVisible());
        user.setSlogan(realm.getSlogan());
        user.setPushToken(realm.getPushToken());
        // For example, a userRelation of like or LIKE makes isLike true, while null or any other
        // value makes it false.
        user.setLike("LIKE".equalsIgnoreCase(realm.getUserRelation()));

        user.setMyRelation(realm.getMyRelation());
        user.setUserRelation(realm.getUserRelation());

        return user;
    }

    public static HPSUser toHPSUser(UserUI user) {
        HPSUser userBL = new HPSUser();
        userBL.setUserId(user.getId());
        // When location is null, the NullPointerException is caught and printed, so the HPSUser is
        // built without a location instead of failing.
        try {
            userBL.setLocation(new UsersLocation(user.getLocation().getLatitude(), user.getLocation().getLongitude()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        userBL.setSlogan(user.getSlogan());
        userBL.setPushToken(user.getPushToken());
        userBL.setMapVisible(user.mapVisible);
        userBL.setSearchVisible(user.searchVisible);
        // Likewise, a null photo list or a failure in convertTomBL leaves the HPSUser's photos
        // unset. Photos converted before the failure are discarded, because setPhotos is never
        // reached.
        try {
            List<HPSPhoto> photos = new ArrayList<>();
            List<PhotoUI> uiPhotos = user.getPhotos();
            for (PhotoUI photo : uiPhotos) {
                photos.add(PhotoUI.convertTomBL(photo));
            }
            userBL.setPhotos(photos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each relation string, possibly null, is wrapped in a new HPSRelation with 0L as its
        // second value.
        userBL.setMyRelation(new HPSRelation(user.myRelation, 0L));
        userBL.setUsersRelation(new HPSRelation(user.userRelation, 0L));

        return userBL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getMainPhotoURL() {
        return mainPhotoURL;
    }

    public void setMainPhotoURL(String mainPhotoURL) {
        this.mainPhotoURL = mainPhotoURL;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public List<PhotoUI> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoUI> photos) {
        this.photos = photos;
    }

    public String getMyRelation() {
        return myRelation;
    }

    public void setMyRelation(String myRelation) {
        this.myRelation = myRelation;
    }

    public String getUserRelation() {
        return userRelation;
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }

    public void setSearchVisible(boolean searchVisible) {
        this.searchVisible = searchVisible;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
