/*
 * Realm-stored photo holding an id, a URL and a status string. It carries the same fields as
 * HPSPhoto except fileName, and UserRealm keeps a list of these in its photos field.
 */
package io.ellefen.kit.localbase.model;

import io.realm.RealmObject;

/**
 * A user's photo in the local database; photoId is the primary key.
 */
public class PhotoRealm extends RealmObject {

    private String photoId;
    private String url;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
