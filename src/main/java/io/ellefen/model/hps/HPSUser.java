/*
 * User profile as exchanged with the backend. Several fields are boxed types whose getters return
 * null until set, while their setters take primitives, so a field set once is never null again.
 * photos and photos_ are separate fields that nothing here keeps in step. Relations to the current
 * user and a shared chat hang off the user as HPSRelation and HPSChat.
 */
package io.ellefen.model.hps;

import java.util.List;

/**
 * A user as stored under users/{userId}; photos_ holds the photo list as JSON, photos its
 * unzipped form.
 */
public class HPSUser {

    private String userId;
    private String memberType;
    private String status;
    private String gender;
    private String target;
    private UsersLocation location;
    private List<HPSPhoto> photos;
    /**
     * Setting photos_ does not refill photos, and setting photos does not refill photos_. Each
     * must be set on its own.
     */
    private String photos_;
    private String pushToken;
    private String gcmToken;
    private String slogan;
    /**
     * Unset, these are null, so unboxing isSearchVisible() or isMapVisible() in a condition throws
     * a NullPointerException. Test for null first.
     */
    private Boolean searchVisible;
    private Boolean mapVisible;
    private int expGroup;
    /**
     * Same pattern as above: getFreeAccess() and getDistance() return null until their setters
     * run, while expGroup is a primitive int and starts at 0.
     */
    private Long freeAccess;
    private String geoPath;
    private Integer distance;
    private HPSRelation usersRelation;
    private HPSRelation myRelation;
    private HPSChat chat;

    /**
     * Integer.compare returns a negative, zero or positive value without the overflow that x - y
     * can hit. For example, compare(Integer.MIN_VALUE, 1) is negative, while Integer.MIN_VALUE - 1
     * wraps to Integer.MAX_VALUE.
     */
    public static int compare(int x, int y) {
        return Integer.compare(x, y);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public UsersLocation getLocation() {
        return location;
    }

    public void setLocation(UsersLocation location) {
        this.location = location;
    }

    public List<HPSPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<HPSPhoto> photos) {
        this.photos = photos;
    }

    public String getPhotos_() {
        return photos_;
    }

    public void setPhotos_(String photos_) {
        this.photos_ = photos_;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public Boolean isSearchVisible() {
        return searchVisible;
    }

    public void setSearchVisible(boolean searchVisible) {
        this.searchVisible = searchVisible;
    }

    public Boolean isMapVisible() {
        return mapVisible;
    }

    public void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }

    public int getExpGroup() {
        return expGroup;
    }

    public void setExpGroup(int expGroup) {
        this.expGroup = expGroup;
    }

    public Long getFreeAccess() {
        return freeAccess;
    }

    public void setFreeAccess(long freeAccess) {
        this.freeAccess = freeAccess;
    }

    public String getGeoPath() {
        return geoPath;
    }

    public void setGeoPath(String geoPath) {
        this.geoPath = geoPath;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public HPSRelation getUsersRelation() {
        return usersRelation;
    }

    public void setUsersRelation(HPSRelation usersRelation) {
        this.usersRelation = usersRelation;
    }

    public HPSRelation getMyRelation() {
        return myRelation;
    }

    public void setMyRelation(HPSRelation myRelation) {
        this.myRelation = myRelation;
    }

    public HPSChat getChat() {
        return chat;
    }

    public void setChat(HPSChat chat) {
        this.chat = chat;
    }
}
