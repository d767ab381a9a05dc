package io.ellefen.amaretto.navigation;

import io.ellefen.sdk.HPSCurrentUser;

/**
 * Tells which onboarding steps the signed-in user has done.
 */
public class NavigateHelper {

    public static boolean doesSelfGenderExist() {
        return HPSCurrentUser.getSelfGender() != null;
    }

    public static boolean doesSelfGenderAndTargetExist() {
        return doesSelfGenderExist() && HPSCurrentUser.getTargetGender() != null;
    }
}
