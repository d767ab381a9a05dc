package io.ellefen.network.managers;

import io.ellefen.model.general.HPSResponse;

public interface Credentials {

    /**
     * The stored session token, or an error when there is none.
     */
    HPSResponse<String> getCurrentSessionToken();

    String getSessionToken();
}
