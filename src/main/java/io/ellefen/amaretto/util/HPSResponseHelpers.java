package io.ellefen.amaretto.util;

import io.ellefen.model.general.HPSError;

public class HPSResponseHelpers {

    /**
     * 401 is the code of a request made without a valid session (403 means banned).
     */
    public static boolean isUnauthorized(HPSError error) {
        return error != null && error.getCode() == 401;
    }
}
