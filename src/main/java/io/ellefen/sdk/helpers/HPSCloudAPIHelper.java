/*
 * Each call creates a new request object from the stored Context and the callback, starts it
 * through asObservable with the method's arguments, and returns the resulting Observable.
 * ELLEFEN.FULL_FIREBASE is read on every call rather than cached, so changing it affects only
 * later calls. apiKey reaches only the authentication request. Because no NetworkAdapter is
 * involved, some interface parameters are ignored or replaced with fixed values inside individual
 * methods.
 */
package io.ellefen.sdk.helpers;

import android.content.Context;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.model.hps.HPSEventResponse;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.network.adapter.NetworkAdapter;
import io.ellefen.sdk.ELLEFEN;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.sdk.helpers.hpscloud.requests.Add_Photo_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Add_Photo_FIRE_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Auth_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Auth_PRS;
import io.ellefen.sdk.helpers.hpscloud.requests.Delete_Chat_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Delete_Photo_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Delete_Photo_FIRE_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Chats_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Events_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Excludes_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Likes_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Likes_PRS;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_One_Chat_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_One_User_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_One_User_PRS;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Users_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Get_Users_PRS;
import io.ellefen.sdk.helpers.hpscloud.requests.Open_Chat_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Send_Abuse_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Send_Abuse_PRS;
import io.ellefen.sdk.helpers.hpscloud.requests.Send_Reaction_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Set_Photo_Main_FIRE;
import io.ellefen.sdk.helpers.hpscloud.requests.Set_Photo_Main_FIRE_FIRE;
import io.ellefen.util.storage.HPSStorage;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This implementation runs request classes from hpscloud.requests with the stored Context and
 * apiKey. Where both exist, ELLEFEN.FULL_FIREBASE picks the FIRE or PRS variant. Most calls
 * subscribe on the io scheduler and deliver on the Android main thread.
 */
public class HPSCloudAPIHelper implements APIHelper {
    /**
     * Passed to the constructor of every request created here.
     */
    Context context;
    /**
     * Used only by anonAuth.
     */
    String apiKey;

    public HPSCloudAPIHelper(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    public Observable<HPSResponse<HPSSelfUserResponse>> login(HPSCallback<HPSSelfUserResponse> callback) {
        // The anonAuth overload has already set its schedulers. RxJava uses the subscribeOn
        // nearest the source, so the io scheduler added here does not change where the request
        // runs. The extra observeOn only hops to the main thread a second time.
        return anonAuth(HPSStorage.getAnonToken(), callback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSSelfUserResponse>> googleAuth(String idToken, HPSCallback<HPSSelfUserResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSSelfUserResponse>> anonAuth(HPSCallback<HPSSelfUserResponse> callback) {
        return null;
    }

    public Observable<HPSResponse<HPSSelfUserResponse>> anonAuth(String anonToken, HPSCallback<HPSSelfUserResponse> callback) {
        // Passes anonToken twice, as the second and third arguments, with apiKey first. Full
        // Firebase mode uses the FIRE request and all other modes use the PRS request.
        return ELLEFEN.FULL_FIREBASE ?
                new Auth_FIRE(context, callback)
                        .asObservable(apiKey, anonToken, anonToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                new Auth_PRS(context, callback)
                        .asObservable(apiKey, anonToken, anonToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSPhotoResponse>> addPhoto(String photoUrl, String fileName, String chatId, HPSCallback<HPSPhotoResponse> callback) {

        // Here the choice is between FIRE_FIRE in full Firebase mode and FIRE otherwise, so the
        // plain FIRE class is the non-full branch. The same applies to the two photo methods
        // below.
        return ELLEFEN.FULL_FIREBASE ?
                new Add_Photo_FIRE_FIRE(context, callback)
                        .asObservable(photoUrl, fileName, chatId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                : new Add_Photo_FIRE(context, callback)
                .asObservable(photoUrl, fileName, chatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<Void>> setPhotoAsMain(String photoId, HPSCallback<Void> callback) {
        // Selects FIRE_FIRE or FIRE from the flag, just as addPhoto does.
        return ELLEFEN.FULL_FIREBASE ?
                new Set_Photo_Main_FIRE_FIRE(context, callback)
                        .asObservable(photoId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                new Set_Photo_Main_FIRE(context, callback)
                        .asObservable(photoId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<String>> deletePhotoCloud(String photoId, HPSCallback<String> callback) {
        // Selects FIRE_FIRE or FIRE from the flag; the result payload is a String.
        return ELLEFEN.FULL_FIREBASE ?
                new Delete_Photo_FIRE_FIRE(context, callback)
                        .asObservable(photoId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                new Delete_Photo_FIRE(context, callback)
                        .asObservable(photoId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> getUsers(Relations relations, HPSCallback<HPSUserResponse> callback) {
        // The second argument depends on the mode: 100 in full Firebase mode and 50 otherwise.
        return ELLEFEN.FULL_FIREBASE ?
                new Get_Users_FIRE(context, callback)
                        .asObservable(relations, 100)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                new Get_Users_PRS(context, callback)
                        .asObservable(relations, 50)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> getFilteredUsers(Relations relations, String filter, HPSCallback<HPSUserResponse> callback) {
        // Despite the name, filter is never used. Both branches run a likes request with relations
        // and 500, so two different filter strings produce identical requests.
        return ELLEFEN.FULL_FIREBASE ?
                new Get_Likes_FIRE(context, callback)
                        .asObservable(relations, 500)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                new Get_Likes_PRS(context, callback)
                        .asObservable(relations, 500)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> getUser(String userId, HPSCallback<HPSUserResponse> callback) {
        // Selects the FIRE or PRS single-user request by the flag and passes userId through
        // unchanged.
        return ELLEFEN.FULL_FIREBASE ?
                new Get_One_User_FIRE(context, callback)
                        .asObservable(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                new Get_One_User_PRS(context, callback)
                        .asObservable(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSUserResponse>> sendReactionToUser(HPSUser hpsUser, String type, HPSCallback<HPSUserResponse> callback) {
        // Ignores the flag and always uses the FIRE request, passing the user object and the
        // reaction type.
        return new Send_Reaction_FIRE(context, callback)
                .asObservable(hpsUser, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getAllChats(Integer page, Integer limit, Boolean showExpired, HPSCallback<HPSChatResponse> callback) {
        // Only limit reaches the request. page and showExpired are ignored, so different values
        // for them give the same query.
        return new Get_Chats_FIRE(context, callback)
                .asObservable(limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> openChat(String userId, HPSCallback<HPSChatResponse> callback) {
        return null;
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> openChat(String userId, String pushToken, HPSCallback<HPSChatResponse> callback) {
        // Passes userId and pushToken to the FIRE request whatever the flag is set to.
        return new Open_Chat_FIRE(context, callback)
                .asObservable(userId, pushToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getOneChat(String chatId, HPSCallback<HPSChatResponse> callback) {
        // Uses the chat-id entry point of the single-chat request.
        return new Get_One_Chat_FIRE(context, callback)
                .asObservable(chatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getOneChatByPartner(String partnerId, HPSCallback<HPSChatResponse> callback) {
        // Uses the same request class as getOneChat, but its asObservable_ entry point, which
        // takes a partner id.
        return new Get_One_Chat_FIRE(context, callback)
                .asObservable_(partnerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> getOneChat_(String chatId, HPSCallback<HPSChatResponse> callback) {
        // Builds exactly the same request as getOneChat, so the two methods return equivalent
        // results.
        return new Get_One_Chat_FIRE(context, callback)
                .asObservable(chatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSChatResponse>> deleteChat(String chatId, String partnerId, String pushToken, HPSCallback<HPSChatResponse> callback) {
        // Passes all three arguments, in the same order, to the FIRE delete request.
        return new Delete_Chat_FIRE(context, callback)
                .asObservable(chatId, partnerId, pushToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<HPSEventResponse>> getEvents(Long ts, Integer take, HPSCallback<HPSEventResponse> callback) {
        // Forwards ts and take to the FIRE events request regardless of the flag.
        return new Get_Events_FIRE(context, callback)
                .asObservable(ts, take)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<Boolean>> updateExcludes(HPSCallback<Boolean> callback) {
        // The request takes no arguments and produces a Boolean payload.
        return new Get_Excludes_FIRE(context, callback)
                .asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HPSResponse<Boolean>> abuseUser(String userId, String reason, String complaint, HPSCallback<Boolean> callback) {
        // Unlike the other methods, applies no subscribeOn or observeOn here, so threading is left
        // entirely to whichever request's observable is returned.
        return ELLEFEN.FULL_FIREBASE ?
                new Send_Abuse_FIRE(context, callback)
                        .asObservable(userId, reason, complaint)
                : new Send_Abuse_PRS(context, callback)
                .asObservable(userId, reason, complaint);
    }

    @Override
    public NetworkAdapter getAdapter() {
        return null;
    }
}
