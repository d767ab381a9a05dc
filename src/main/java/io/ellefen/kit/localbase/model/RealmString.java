package io.ellefen.kit.localbase.model;

import io.realm.RealmObject;

/**
 * A string in the local database; val is the primary key, so equal strings share one row.
 */
public class RealmString extends RealmObject {

    private String val;

    public RealmString() {
    }

    public RealmString(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
