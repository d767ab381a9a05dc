/*
 * Mutable bean for one photo of a user: id, URL, file name and status. HPSUser lists these in
 * photos, and HPSPhotoResponse wraps a single one.
 */
package io.ellefen.model.hps;

/**
 * A photo of a user; status is "MAIN" for the main photo, "NONE" otherwise.
 */
public class HPSPhoto {

    private String photoId;
    private String url;
    /**
     * The file name has no counterpart in PhotoRealm.
     */
    private String fileName;
    private String status;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
