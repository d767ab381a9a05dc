/*
 * Realm-stored user profile, with the same data as HPSUser in flatter types. Coordinates are
 * floats, relations are plain strings and distance is an int. Photos are a list of PhotoRealm, and
 * chatId names a ChatRealm by its id. Booleans and numbers default to false and 0 until set, so a
 * stored 0 can't be told apart from an unset value.
 */
package io.ellefen.kit.localbase.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A user in the local database; userId is the primary key (see UserRealmRealmProxy).
 */
public class UserRealm extends RealmObject {

    private String userId;
    private String gender;
    private String target;
    /**
     * lat and lng take floats, so a double coordinate such as UsersLocation's needs an explicit
     * cast here. That keeps only about seven significant digits.
     */
    private float lat;
    private float lng;
    /**
     * This is a primitive int, while HPSUser.getDistance() returns an Integer that stays null
     * until set. Passing that null here unboxes it and throws a NullPointerException.
     */
    private int distance;
    private boolean searchVisible;
    private boolean mapVisible;
    private String slogan;
    private String pushToken;
    private long created;
    private boolean deleted;
    private String chatId;
    /**
     * The user's photos as PhotoRealm rows. Nothing here marks which one is the main photo other
     * than each photo's status string.
     */
    private RealmList<PhotoRealm> photos;
    /**
     * Plain strings, where HPSUser holds HPSRelation objects with a type and a time. Only a text
     * form fits here.
     */
    private String myRelation;
    private String userRelation;
    private boolean likeViewed;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean getSearchVisible() {
        return searchVisible;
    }

    public void setSearchVisible(boolean searchVisible) {
        this.searchVisible = searchVisible;
    }

    public boolean getMapVisible() {
        return mapVisible;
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

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public RealmList<PhotoRealm> getPhotos() {
        return photos;
    }

    public void setPhotos(RealmList<PhotoRealm> photos) {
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

    public boolean isLikeViewed() {
        return likeViewed;
    }

    public void setLikeViewed(boolean likeViewed) {
        this.likeViewed = likeViewed;
    }
}
