package io.ellefen.sdk;

import io.ellefen.chats.ChatsHelper;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.helpers.APIHelper;

import java.util.List;

import rx.Observable;

/**
 * Chats: the chat records go through the helper, the messages through one ChatsHelper (Pubnub)
 * made for the signed-in user when first needed.
 */
public class HPSCommunication {

    private static APIHelper helper;
    private static String publishKey;
    private static String subscribeKey;
    private static ChatsHelper chatsHelper;
    private static String chatsUserId;

    public interface MsgSentCallback {
        void sent(String chatId, ChatMessage chatMessage);
    }

    static void initialize(APIHelper hp, String pubKey, String subKey) {
        helper = hp;
        publishKey = pubKey;
        subscribeKey = subKey;
    }

    /**
     * A new ChatsHelper is made when none exists yet or another user has signed in since.
     */
    private static synchronized ChatsHelper chats() {
        String userId = HPSCurrentUser.getCurrentUser().getUserId();
        if (chatsHelper == null || !userId.equals(chatsUserId)) {
            chatsHelper = new ChatsHelper(userId, publishKey, subscribeKey);
            chatsUserId = userId;
        }
        return chatsHelper;
    }

    public static Observable<HPSResponse<HPSChatResponse>> getAll(int page, int limit, boolean showExpired) {
        return helper.getAllChats(page, limit, showExpired, null);
    }

    public static Observable<HPSResponse<HPSChatResponse>> getOne(String channelId) {
        return helper.getOneChat(channelId, null);
    }

    /**
     * The callback overloads start the request themselves; only the callback gets the result.
     */
    public static void getOne_(String channelId, HPSCallback<HPSChatResponse> callback) {
        helper.getOneChat_(channelId, callback).subscribe(r -> {}, Throwable::printStackTrace);
    }

    public static void getOneByPartner(String partnerId, HPSCallback<HPSChatResponse> callback) {
        helper.getOneChatByPartner(partnerId, callback).subscribe(r -> {}, Throwable::printStackTrace);
    }

    /**
     * Without a push token; goes the same way as openChat(userId, pushToken), the one the
     * configured helper serves (HPSCloudAPIHelper.openChat(userId, callback) gives null).
     */
    public static Observable<HPSResponse<HPSChatResponse>> openChat(String userId) {
        return openChat(userId, null);
    }

    public static Observable<HPSResponse<HPSChatResponse>> openChat(String userId, String pushToken) {
        return helper.openChat(userId, pushToken, null);
    }

    public static Observable<HPSResponse<HPSChatResponse>> delete(String chatId, String partnerId, String pushToken) {
        return helper.deleteChat(chatId, partnerId, pushToken, null);
    }

    public static Observable<HPSResponse<ChatMessage>> connectToChat(String chatId, List<String> partnerIds) {
        return chats().connectAndListen(chatId, partnerIds, null);
    }

    public static void unsubscribe(String chatId) {
        chats().unsubscribe(chatId);
    }

    public static void sendChatMessage(String chatId, String message, MsgSentCallback callback) {
        chats().sendMessage(chatId, message, callback);
    }

    public static void sendChatPhoto(String chatId, String message, String filePath, MsgSentCallback callback) {
        chats().sendMessage(chatId, message, filePath, callback);
    }

    public static void sendChatLocation(String chatId, UsersLocation location, MsgSentCallback callback) {
        chats().sendMessage(chatId, location, callback);
    }
}
