/*
 * Supplies ApiService instances, either plain or tied to a session token.
 */
package io.ellefen.network.adapter;

public interface NetworkAdapter {

    ApiService getService();

    ApiService getSecuredService(String sessionToken);
}
