package io.ellefen.sdk.helpers.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A report of one user about another, in the Parse class "Abuse".
 */
@ParseClassName("Abuse")
public class PRSAbuse extends ParseObject {

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setAbusedId(String abusedId) {
        put("abusedId", abusedId);
    }

    public void setReason(String reason) {
        put("reason", reason);
    }

    public void setComment(String comment) {
        if (comment != null) put("comment", comment);
    }
}
