/*
 * Sends likes, dislikes and abuse reports through the shared helper and reads the locally cached
 * exclusion relations. Abuse reasons arrive as numbers and are turned into text tags before
 * sending.
 */
package io.ellefen.sdk;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.helpers.APIHelper;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.util.storage.HPSStorage;

import rx.Observable;

public class HPSReactions {

    private static APIHelper helper;

    static void initialize(APIHelper hp) {
        helper = hp;
    }

    public static Observable<HPSResponse<HPSUserResponse>> likeUser(HPSUser user) {
        return helper.sendReactionToUser(user, "like", null);
    }

    public static Observable<HPSResponse<HPSUserResponse>> dislikeUser(HPSUser user) {
        return helper.sendReactionToUser(user, "dislike", null);
    }

    public static Observable<HPSResponse<Boolean>> updateExcludes() {
        return helper.updateExcludes(null);
    }

    public static Relations getCachedExcludes() {
        Relations relations = HPSStorage.getRelations();
        // Never returns null: an empty Relations is returned when nothing is cached.
        return relations == null ? new Relations() : relations;
    }
    public static Observable<HPSResponse<Boolean>> abuseUser(final String abusedId, final int reason, String comment) {
        return helper.abuseUser(abusedId, getReasonTag(reason), comment, null);
    }

    /**
     * Codes 0 to 4 map to fake, sex, hate, ads and spam; any other value, such as 7 or -1, becomes
     * other.
     */
    private static String getReasonTag(int reason) {
        String tag;
        switch (reason) {
            case 0:
                tag = "fake";
                break;
            case 1:
                tag = "sex";
                break;
            case 2:
                tag = "hate";
                break;
            case 3:
                tag = "ads";
                break;
            case 4:
                tag = "spam";
                break;
            default:
                tag = "other";
                break;
        }
        return tag;
    }

}
