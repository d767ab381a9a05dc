package io.ellefen.amaretto.ui.reviews;

import io.ellefen.util.storage.HPSStorage;

/**
 * Counts the likes the user has given, kept in HPSStorage under REVIEW_LIKE_COUNT.
 */
public class ReviewDialog {

    public static void incrementLikeCount() {
        HPSStorage.saveInteger("REVIEW_LIKE_COUNT", HPSStorage.getInt("REVIEW_LIKE_COUNT", 0) + 1);
    }
}
