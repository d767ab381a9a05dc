/*
 * A latitude and longitude pair with the server time at which it was made. The two-argument
 * constructor stamps that time from HPSSystem.getServerTime(). The empty one leaves lat and lng
 * null and the time at 0.
 */
package io.ellefen.model.hps;

import io.ellefen.sdk.HPSSystem;

/**
 * A user's position; updatedTime is the server time when it was taken.
 */
public class UsersLocation {

    private Double lat;
    private Double lng;
    private long updatedTime;

    public UsersLocation() {
    }

    public UsersLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        this.updatedTime = HPSSystem.getServerTime();
    }

    public Double getLat() {
        return lat;
    }

    /**
     * No setter updates updatedTime, so moving an existing location through setLat or setLng keeps
     * its original time.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}
