/*
 * Implements APIHelper over a REST service reached through NetworkAdapter. Each implemented call
 * builds one service call and wraps it in a RequestExecutor together with credentials and the
 * callback, then returns the executor's observable. Most calls use the secured service, obtained
 * with the session token read from credentials at the moment the method is invoked rather than
 * when the Observable is subscribed. The authentication calls use the plain service instead, with
 * the anonymous token kept in HPSStorage. Both fields are public and are read on every call, so
 * replacing either one affects only the calls made afterwards.
 */
package io.ellefen.sdk.helpers;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.model.hps.HPSEventResponse;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.network.adapter.NetworkAdapter;
import io.ellefen.network.executor.RequestExecutor;
import io.ellefen.network.managers.Credentials;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.util.storage.HPSStorage;

import rx.Observable;

public class GiftSpottAPIHelper implements APIHelper {
    /**
     * Supplies the plain service for authentication and the secured service for every other call.
     */
    public NetworkAdapter adapter;
    /**
     * Is the source of the session tokens and is also passed into each RequestExecutor.
     */
    public Credentials credentials;

    public GiftSpottAPIHelper(NetworkAdapter adapter, Credentials credentials) {
        this.credentials = credentials;
        this.adapter = adapter;
    }

    @Override
    public Observable<HPSResponse<HPSSelfUserResponse>> login(final HPSCallback<HPSSelfUserResponse> callback) {
        // Reads the current session token, which is wrapped in a response that can carry an error.
        final HPSResponse<String> token = credentials.getCurrentSessionToken();
        // A failed lookup and a successful lookup with a null token both stop here. Neither
        // reaches the network, and the callback is never passed on in this branch.
        if (token.isErrorHappened() || token.getResponse() == null) {
            // Returns a one-item Observable that carries whatever error the token response held;
            // when the token was simply null without an error, that error may also be null.
            return Observable.just(new HPSResponse<HPSSelfUserResponse>(token.getError()));
        }
        return loginWthToken(token.getResponse(), callback);
    }

    /**
     * Public, so a caller that already holds a token can log in directly and skip the credentials
     * lookup. Credentials are still handed to the executor.
     */
    public Observable<HPSResponse<HPSSelfUserResponse>> loginWthToken(String token, HPSCallback<HPSSelfUserResponse> callback) {
        return new RequestExecutor<>(adapter.getSecuredService(token).login(), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSSelfUserResponse>> googleAuth(String idToken, HPSCallback<HPSSelfUserResponse> callback) {
        // Sends both the ID token and the stored anonymous token, so the server receives the
        // anonymous identity along with the sign-in.
        return new RequestExecutor<>(adapter.getService().googleAuth(idToken, HPSStorage.getAnonToken()), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSSelfUserResponse>> anonAuth(HPSCallback<HPSSelfUserResponse> callback) {
        // Delegates to the overload below using the anonymous token held in HPSStorage.
        return anonAuth(HPSStorage.getAnonToken(), callback);
    }

    /**
     * Lets a caller authenticate with an explicit anonymous token instead of the stored one.
     */
    public Observable<HPSResponse<HPSSelfUserResponse>> anonAuth(String anonToken, HPSCallback<HPSSelfUserResponse> callback) {
        return new RequestExecutor<>(adapter.getService().anonAuth(anonToken), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSPhotoResponse>> addPhoto(String photoUrl, String fileName, String chatId, HPSCallback<HPSPhotoResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<Void>> setPhotoAsMain(String photoId, HPSCallback<Void> callback) {
        // The session token is bound when this method runs, so an Observable that is subscribed
        // later still uses that earlier token.
        return new RequestExecutor<>(
                adapter.getSecuredService(credentials.getSessionToken()).setPhotoMain(photoId),
                credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<String>> deletePhotoCloud(String photoId, HPSCallback<String> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> getUsers(Relations relations, HPSCallback<HPSUserResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> getFilteredUsers(Relations relations, String filter, HPSCallback<HPSUserResponse> callback) {
        // This is the only call here built with the four-argument RequestExecutor constructor,
        // passing true. Only filter reaches the service call.
        return new RequestExecutor<>(
                adapter.getSecuredService(credentials.getSessionToken()).getFilteredUsers(filter),
                credentials, callback,true).asObservable();
    }


    @Override
    public Observable<HPSResponse<HPSUserResponse>> getUser(String userId, HPSCallback<HPSUserResponse> callback) {
        // Same pattern as the other secured calls: the token is read now and the userId is passed
        // through as given.
        return new RequestExecutor<>(adapter.getSecuredService(credentials.getSessionToken()).getUser(userId), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> sendReactionToUser(HPSUser hpsUser, String type, HPSCallback<HPSUserResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getAllChats(Integer page, Integer limit, Boolean showExpired, HPSCallback<HPSChatResponse> callback) {
        // Forwards page, limit and showExpired unchanged to the service call.
        return new RequestExecutor<>(adapter.getSecuredService(credentials.getSessionToken()).getAllChats(page, limit, showExpired), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> openChat(String userId, HPSCallback<HPSChatResponse> callback) {
        // Always passes true as the service's second argument, because this overload has no
        // parameter that could set it.
        return new RequestExecutor<>(adapter.getSecuredService(credentials.getSessionToken()).openChat(userId, true), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> openChat(String userId, String pushToken, HPSCallback<HPSChatResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getOneChat(String chatId, HPSCallback<HPSChatResponse> callback) {
        // Fetches the chat by its id through the secured service.
        return new RequestExecutor<>(adapter.getSecuredService(credentials.getSessionToken()).getChat(chatId), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getOneChatByPartner(String partnerId, HPSCallback<HPSChatResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getOneChat_(String chatId, HPSCallback<HPSChatResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> deleteChat(String chatId, String partnerId, String pushToken, HPSCallback<HPSChatResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSEventResponse>> getEvents(Long ts, Integer take, HPSCallback<HPSEventResponse> callback) {
        // ts and take reach the service call unchanged.
        return new RequestExecutor<>(adapter.getSecuredService(credentials.getSessionToken()).getEvents(ts, take), credentials, callback).asObservable();
    }

    @Override
    public Observable<HPSResponse<Boolean>> updateExcludes(HPSCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<Boolean>> abuseUser(String userId, String reason, String complaint, HPSCallback<Boolean> callback) {
        // Sends the user id, reason and complaint as three separate arguments.
        return new RequestExecutor<>(adapter.getSecuredService(credentials.getSessionToken()).sendAbuse(userId, reason, complaint), credentials, callback).asObservable();
    }

    @Override
    public NetworkAdapter getAdapter() {
        // Returns the public field, so it reflects any replacement made after construction.
        return adapter;
    }
}
