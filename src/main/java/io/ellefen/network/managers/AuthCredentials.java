/*
 * Reads the session token from HPSStorage under SESSION_TOKEN on every call, with no caching.
 * getCurrentSessionToken wraps the token in an HPSResponse, or returns an HPSError "Not
 * authorized" with code 401 when none is stored.
 */
package io.ellefen.network.managers;

import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.util.storage.HPSStorage;

/**
 * The session token of the REST backend, kept in HPSStorage.
 */
public class AuthCredentials implements Credentials {

    @Override
    public HPSResponse<String> getCurrentSessionToken() {
        String token = getSessionToken();
        return token == null ? new HPSResponse<>(new HPSError("Not authorized", 401)) : new HPSResponse<>(token);
    }

    @Override
    public String getSessionToken() {
        return HPSStorage.getString("SESSION_TOKEN", null);
    }
}
