/*
 * Wraps the signed-in user's HPSUser, as the auth calls in ApiService return it.
 */
package io.ellefen.model.hps;

public class HPSSelfUserResponse {

    private HPSUser user;

    public HPSSelfUserResponse(HPSUser user) {
        this.user = user;
    }

    public HPSUser getUser() {
        return user;
    }
}
