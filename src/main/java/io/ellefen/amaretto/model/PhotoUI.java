/*
 * Carries a photo's id, URL, status and main flag for the screens, and maps back to an HPSPhoto.
 */
package io.ellefen.amaretto.model;

import io.ellefen.model.hps.HPSPhoto;

/**
 * A photo as the screens show it; status is the stored one ("MAIN" / "NONE"), main marks the main
 * photo.
 */
public class PhotoUI {
    private String id;
    private String url;
    private String status;
    /**
     * Starts false and changes only through setMain, independently of status.
     */
    private boolean main = false;

    /**
     * Copies only the id, URL and status; the main flag is not carried over, so status must
     * already say whether the photo is the main one.
     */
    public static HPSPhoto convertTomBL(PhotoUI photo) {
        HPSPhoto hpsPhoto = new HPSPhoto();
        hpsPhoto.setPhotoId(photo.getId());
        hpsPhoto.setUrl(photo.getUrl());
        hpsPhoto.setStatus(photo.getStatus());
        return hpsPhoto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
