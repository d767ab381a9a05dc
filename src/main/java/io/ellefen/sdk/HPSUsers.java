/*
 * Forwards search results, single-user lookup and the liked-users list to the shared helper set
 * during setup, each with null as the last argument.
 */
package io.ellefen.sdk;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.network.managers.SearchResultManager;
import io.ellefen.sdk.helpers.APIHelper;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;

import rx.Observable;

public class HPSUsers {

    private static APIHelper helper;

    static void initialize(APIHelper hp) {
        helper = hp;
    }

    public static Observable<HPSResponse<HPSUserResponse>> getNextSearchResults(Relations excludes) {
        // The excludes passed by the caller, for example from HPSReactions.getCachedExcludes, are
        // forwarded unchanged.
        return helper.getUsers(excludes, null);
    }

    public static void refreshSearchResult() {
        // Goes to SearchResultManager directly and does not use the helper.
        SearchResultManager.refreshSearchResult();
    }

    public static Observable<HPSResponse<HPSUserResponse>> getUser(String userId) {
        return helper.getUser(userId, null);
    }

    public static Observable<HPSResponse<HPSUserResponse>> getLastLikedUsers(Relations relations) {
        return helper.getFilteredUsers(relations, "LIKE", null);
    }

}
