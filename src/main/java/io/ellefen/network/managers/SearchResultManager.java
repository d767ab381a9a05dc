package io.ellefen.network.managers;

import io.ellefen.sdk.ELLEFEN;

/**
 * Readies a new search: reads the feature toggles again, so whether f_users join the results
 * follows the database's features/f_users.
 */
public class SearchResultManager {

    public static void refreshSearchResult() {
        ELLEFEN.featureToggles.check(done -> {});
    }
}
