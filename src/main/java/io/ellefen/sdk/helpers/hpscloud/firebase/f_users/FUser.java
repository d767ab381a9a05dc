package io.ellefen.sdk.helpers.hpscloud.firebase.f_users;

/**
 * A profile from the f_users pool (gender, photo URL) placed at a generated position.
 */
public class FUser {

    private String id;
    private String gender;
    private String photo;
    private Double lat;
    private Double lng;

    /**
     * Orders distances ascending, as HPSUser.compare does.
     */
    public static int compare(Integer x, Integer y) {
        return Integer.compare(x, y);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
