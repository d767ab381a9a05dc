/*
 * Reads analytics facts about the user from the cached HPSUser and HPSCurrentUser, and keeps
 * persistent first-time flags and counters in HPSStorage under fixed ANALYTICS_ keys. A key that
 * was never written reads as false or 0, so a fresh install looks as if nothing was done yet. Each
 * counter has a getter and an increment. The search and paygate counters also have a reset that
 * writes 0, while the paygate tap counter has none.
 */
package io.ellefen.amaretto.analytics;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.storage.HPSStorage;

/**
 * What EventManager reads about the user (from the cached user, null before sign-in) and the
 * first-time flags and counters it keeps in HPSStorage.
 */
public class AnalyticsHelper {

    public static String getUserId() {
        HPSUser user = HPSStorage.getUser();
        // Null when no user is cached, for example before sign-in.
        return user == null ? null : user.getUserId();
    }

    public static String getGender() {
        return HPSCurrentUser.getSelfGender();
    }

    public static String getTarget() {
        return HPSCurrentUser.getTargetGender();
    }

    public static String getMemberType() {
        HPSUser user = HPSStorage.getUser();
        return user == null ? null : user.getMemberType();
    }

    public static boolean isUserNewbie() {
        // False when no user is cached, because calling equals on the literal accepts a null
        // member type.
        return "NEWBIE".equals(getMemberType());
    }

    public static void firstSignUp() {
        HPSStorage.saveBoolean("ANALYTICS_SIGNED_UP", true);
    }

    public static boolean wasAlreadySignedUpBefore() {
        return HPSStorage.getBoolean("ANALYTICS_SIGNED_UP", false);
    }

    public static void selfieExists(boolean exists) {
        // Unlike the other flags, this one can be written back to false.
        HPSStorage.saveBoolean("ANALYTICS_SELFIE_EXISTS", exists);
    }

    public static boolean hasSelfieDoneBefore() {
        return HPSStorage.getBoolean("ANALYTICS_SELFIE_EXISTS", false);
    }

    public static void tappedOnSearch() {
        HPSStorage.saveBoolean("ANALYTICS_SEARCH_TAPPED", true);
    }

    public static boolean hasAlreadyTappedOnSearch() {
        return HPSStorage.getBoolean("ANALYTICS_SEARCH_TAPPED", false);
    }

    public static int getSearchNumber() {
        return HPSStorage.getInt("ANALYTICS_SEARCH_NUMBER", 0);
    }

    public static void incrementSearchNumber() {
        increment("ANALYTICS_SEARCH_NUMBER");
    }

    public static void resetSearchNumber() {
        HPSStorage.saveInteger("ANALYTICS_SEARCH_NUMBER", 0);
    }

    public static int getPaygateNumber() {
        return HPSStorage.getInt("ANALYTICS_PAYGATE_NUMBER", 0);
    }

    public static void incrementPaygateNumber() {
        increment("ANALYTICS_PAYGATE_NUMBER");
    }

    public static void resetPaygateNumber() {
        HPSStorage.saveInteger("ANALYTICS_PAYGATE_NUMBER", 0);
    }

    public static int getPaygateTapNumber() {
        return HPSStorage.getInt("ANALYTICS_PAYGATE_TAP_NUMBER", 0);
    }

    public static void incrementPaygateTapNumber() {
        increment("ANALYTICS_PAYGATE_TAP_NUMBER");
    }

    private static void increment(String key) {
        // Reads the stored value and then writes it back, so a key that was never written goes
        // from 0 to 1 on its first call.
        HPSStorage.saveInteger(key, HPSStorage.getInt(key, 0) + 1);
    }
}
