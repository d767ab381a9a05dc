/*
 * Immutable report of one user about another with a reason. The three fields are set once in the
 * constructor and have no setters.
 */
package io.ellefen.model.hps;

/**
 * A report of one user about another, written under abuses/.
 */
public class HPSAbuse {

    private String userId;
    private String abusedId;
    private String reason;

    public HPSAbuse(String userId, String abusedId, String reason) {
        this.userId = userId;
        this.abusedId = abusedId;
        this.reason = reason;
    }

    public String getUserId() {
        return userId;
    }

    public String getAbusedId() {
        return abusedId;
    }

    public String getReason() {
        return reason;
    }
}
