package io.ellefen.model.hps;

/**
 * A reaction between two users ("like" / "dislike") and when it was made.
 */
public class HPSRelation {

    private String type;
    private long created;

    public HPSRelation(String type, long created) {
        this.type = type;
        this.created = created;
    }

    public String getType() {
        return type;
    }

    public long getCreated() {
        return created;
    }
}
