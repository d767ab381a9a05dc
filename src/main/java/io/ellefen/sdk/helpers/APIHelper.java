/*
 * Declares the asynchronous operations a client needs for authentication, photos, users, chats,
 * events, exclusions and abuse reports. Each operation returns an RxJava Observable of HPSResponse
 * around a typed payload, and it also takes an HPSCallback of that same payload type, so a caller
 * can consume the result either way. getAdapter exposes the NetworkAdapter for implementations
 * that are backed by one.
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
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;

import rx.Observable;

public interface APIHelper {
    /**
     * Takes no credentials, so each implementation finds its own token: the REST helper reads the
     * current session token, and the cloud helper uses the stored anonymous token.
     */
    Observable<HPSResponse<HPSSelfUserResponse>> login(HPSCallback<HPSSelfUserResponse> callback);

    Observable<HPSResponse<HPSSelfUserResponse>> googleAuth(String idToken, HPSCallback<HPSSelfUserResponse> callback);

    Observable<HPSResponse<HPSSelfUserResponse>> anonAuth(HPSCallback<HPSSelfUserResponse> callback);

    Observable<HPSResponse<HPSPhotoResponse>> addPhoto(String photoUrl, String fileName, String chatId, HPSCallback<HPSPhotoResponse> callback);

    Observable<HPSResponse<Void>> setPhotoAsMain(String photoId, HPSCallback<Void> callback);

    Observable<HPSResponse<String>> deletePhotoCloud(String photoId, HPSCallback<String> callback);

    /**
     * Relations is handed straight to the implementation's request; nothing else here reads it.
     */
    Observable<HPSResponse<HPSUserResponse>> getUsers(Relations relations, HPSCallback<HPSUserResponse> callback);

    Observable<HPSResponse<HPSUserResponse>> getFilteredUsers(Relations relations, String filter, HPSCallback<HPSUserResponse> callback);

    Observable<HPSResponse<HPSUserResponse>> getUser(String userId, HPSCallback<HPSUserResponse> callback);

    Observable<HPSResponse<HPSUserResponse>> sendReactionToUser(HPSUser user, String reaction, HPSCallback<HPSUserResponse> callback);

    /**
     * Not every implementation uses all three paging arguments; the cloud helper forwards only
     * limit.
     */
    Observable<HPSResponse<HPSChatResponse>> getAllChats(Integer page, Integer limit, Boolean showExpired, HPSCallback<HPSChatResponse> callback);

    Observable<HPSResponse<HPSChatResponse>> openChat(String userId, HPSCallback<HPSChatResponse> callback);

    /**
     * The cloud helper implements this overload with pushToken, while the REST helper implements
     * the one without it.
     */
    Observable<HPSResponse<HPSChatResponse>> openChat(String userId, String pushToken, HPSCallback<HPSChatResponse> callback);

    Observable<HPSResponse<HPSChatResponse>> getOneChat(String chatId, HPSCallback<HPSChatResponse> callback);

    Observable<HPSResponse<HPSChatResponse>> getOneChatByPartner(String partnerId, HPSCallback<HPSChatResponse> callback);

    /**
     * Takes the same chat id as getOneChat; in the cloud helper both methods build the identical
     * request.
     */
    Observable<HPSResponse<HPSChatResponse>> getOneChat_(String chatId, HPSCallback<HPSChatResponse> callback);

    Observable<HPSResponse<HPSChatResponse>> deleteChat(String chatId, String partnerId, String pushToken, HPSCallback<HPSChatResponse> callback);

    Observable<HPSResponse<Boolean>> updateExcludes(HPSCallback<Boolean> callback);

    /**
     * ts and take are passed through unchanged to the event request in both helpers.
     */
    Observable<HPSResponse<HPSEventResponse>> getEvents(Long ts, Integer take, HPSCallback<HPSEventResponse> callback);

    Observable<HPSResponse<Boolean>> abuseUser(String userId, String reason, String complaint, HPSCallback<Boolean> callback);

    /**
     * Only meaningful for helpers that are built around a NetworkAdapter.
     */
    NetworkAdapter getAdapter();
}
