/*
 * Wraps a single HPSPhoto, which may be null when built with null.
 */
package io.ellefen.model.hps;

public class HPSPhotoResponse {

    private HPSPhoto photo;

    public HPSPhotoResponse(HPSPhoto photo) {
        this.photo = photo;
    }

    public HPSPhoto getPhoto() {
        return photo;
    }
}
