/*
 * Forwards event queries with their since and limit values to the shared helper, passing null as
 * the last argument; initialize must run first.
 */
package io.ellefen.sdk;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSEventResponse;
import io.ellefen.sdk.helpers.APIHelper;

import rx.Observable;

public class HPSEvents {

    private static APIHelper helper;

    static void initialize(APIHelper hp) {
        helper = hp;
    }

    public static Observable<HPSResponse<HPSEventResponse>> get(Long since, Integer limit) {
        return helper.getEvents(since, limit, null);
    }

}
