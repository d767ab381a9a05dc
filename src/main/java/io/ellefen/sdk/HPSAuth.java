package io.ellefen.sdk;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.sdk.helpers.APIHelper;

import rx.Observable;

public class HPSAuth {

    private static APIHelper helper;

    static void initialize(APIHelper hp) {
        helper = hp;
    }

    /**
     * Signs in with this install's anonymous token; a new user is signed up when none exists.
     */
    public static Observable<HPSResponse<HPSSelfUserResponse>> login() {
        return helper.login(null);
    }
}
