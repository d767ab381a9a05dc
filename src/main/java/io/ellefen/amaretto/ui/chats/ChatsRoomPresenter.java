/*
 * Runs one chat room screen. It streams a chat's incoming messages into a ChatsRoomView, loads
 * history, sends text, photo and location messages, and looks up chat objects. Call setView before
 * any callback can fire, since every display path dereferences view. Call connectToChat before
 * sending, because sends are skipped while chatId is null. The chat field, set by the lookup
 * methods, feeds getPartners. onResume and onStop pair a subscription to the unread count with its
 * removal.
 */
package io.ellefen.amaretto.ui.chats;

import io.ellefen.amaretto.model.ChatUI;
import io.ellefen.amaretto.model.ChatUIHelper;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.kit.businesslogic.interactors.ChatsInteractor;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ChatsRoomPresenter {
    private ChatsInteractor chatsInteractor;
    @Inject public RealmBase database;

    private ChatsRoomView view;

    private String chatId;
    private HPSChat chat;

    private Subscription messageSubscriptions;

    public void setView(final ChatsRoomView view) {
        this.view = view;
    }

    public ChatsRoomPresenter(ChatsInteractor chatsInteractor) {
        this.chatsInteractor = chatsInteractor;
    }

    public void connectToChat(final String chatId, final List<String> chatPartnerIds) {
        this.chatId = chatId;
        final Observable<ChatMessage> connection = chatsInteractor.getConnection(chatId, chatPartnerIds);
        // Each incoming message goes through the delivery filter below. Errors are only logged,
        // which ends the stream. The subscription is kept so onStop can cancel it.
        messageSubscriptions = connection.subscribe((ChatMessage message) -> displayMessageAndMarkDelivered(chatId, message)
                , e -> Log.e("ChatsRoomPresenter", "connectToChat", e));
    }

    public void getChatObjectByPartner(String userId, Action1<ChatUI> chatListener) {
        // A direct lookup is tried first, and the callback overload is used only when it returns
        // null. The field keeps just the direct result, so it stays null on the callback path and
        // getPartners then returns an empty list.
        chat = chatsInteractor.getChatByPartnerId(userId);
        if (chat == null) {
            chatsInteractor.getChatByPartnerId(userId, (HPSChat ch) -> {
                if (ch == null) {
                    chatListener.call(null);
                    return;
                }
                chatListener.call(ChatUIHelper.fromChat(ch));
            });
        } else {
            chatListener.call(ChatUIHelper.fromChat(chat));
        }
    }

    public void getChatObjectByChannel(String channel, Action1<ChatUI> chatListener) {
        chat = chatsInteractor.getChatByChannelId(channel);
        if (chat == null) {
            chatsInteractor.getChatByChannelId(channel, (HPSChat ch) -> {
                if (ch == null) {
                    chatListener.call(null);
                    return;
                }
                chatListener.call(ChatUIHelper.fromChat(ch));

            });
        } else {
            chatListener.call(ChatUIHelper.fromChat(chat));
        }
    }

    public String getUsersAvatar(String partnerId) {
        return chatsInteractor.getUsersAvatar(partnerId);
    }

    /**
     * Builds a new list holding the partner of the last directly found chat, for example one id,
     * or an empty list when no chat was found.
     */
    public List<String> getPartners() {
        final List<String> partners;
        if (null != chat) {
            partners = new ArrayList();
            partners.add(chat.getPartnerId());

            return partners;
        }

        partners = new ArrayList();
        return partners;
    }

    public void loadMessageHistory(String chatRoomId) {
        // Messages collect here, and the view gets the whole list only on completion. If the
        // stream errors, showMessageHistory is never called.
        final ArrayList<ChatMessage> messages = new ArrayList<>();
        final Observable<ChatMessage> observable = chatsInteractor.loadHistory(chatRoomId);
        observable.subscribe(messages::add
                , e -> Log.e("ChatsRoomPresenter", "loadMessageHistory", e)
                , () -> view.showMessageHistory(messages));
    }

    public void sendPhoto(String photoPath, String message) {
        // Nothing is sent until connectToChat has set chatId. The callback shows the sent message
        // unless the view already has it.
        if (chatId != null)
            chatsInteractor.sendPhoto(chatId, message, photoPath
                    , (String s, ChatMessage m) -> displayMessageAndMarkSent(s, m));
    }

    public void sendMessage(String message) {
        if (chatId != null)
            chatsInteractor.sendMessage(chatId, message
                    , (String s, ChatMessage m) -> displayMessageAndMarkSent(s, m));
    }

    public void sendLocation() {
        if (chatId != null)
            chatsInteractor.sendLocation(chatId, HPSCurrentUser.getLastLocation()
                    , (String s, ChatMessage m) -> displayMessageAndMarkSent(s, m));
    }

    private void displayMessageAndMarkDelivered(String chatId, ChatMessage message) {
        Log.i("ChatsRoomPresenter", "displayMessageAndMarkDelivered: from chat with name=" + chatId + ": >> " + message.getMessage());
        // Skips READ and DELIVERY status messages, as well as the current user's own SIMPLE, PHOTO
        // and LOCATION messages, which the send callbacks already display. A SIMPLE message from
        // another user passes through.
        if (message.getType() == ChatMessage.Type.READ
                || message.getType() == ChatMessage.Type.DELIVERY
                || (message.getType() == ChatMessage.Type.SIMPLE && message.getUserId().equals(HPSCurrentUser.getCurrentUser().getUserId()))
                || (message.getType() == ChatMessage.Type.PHOTO && message.getUserId().equals(HPSCurrentUser.getCurrentUser().getUserId()))
                || (message.getType() == ChatMessage.Type.LOCATION && message.getUserId().equals(HPSCurrentUser.getCurrentUser().getUserId()))
                ) {
            Log.i("ChatsRoomPresenter", "displayMessageAndMarkDelivered: Got message with status type, don't need to display!");
            return;
        }

        // Only messages the view has not shown yet are displayed and marked viewed, so a repeated
        // delivery is not marked twice.
        if (!view.doesAlreadyExist(message)) {
            view.showMessageReceived(chatId, message);
            markMsgAsViewed(message);
        }
    }

    private void displayMessageAndMarkSent(String chatId, ChatMessage message) {
        if (!view.doesAlreadyExist(message)) {
            view.showMessageReceived(chatId, message);
        }
    }

    public void markAllNotViewedMessageAsViewed(String chatId) {
        chatsInteractor.markAllNotViewedMessageAsViewed(chatId);
    }

    public void markMsgAsViewed(ChatMessage m) {
        chatsInteractor.markMsgAsViewed(m.getMessageIdentifier());
    }

    public void onResume() {
        // The tag is the key that unsubscribeNotViewedCount in onStop must match.
        chatsInteractor.subscribeNotViewedCount("ChatsRoomPresenter", (long count) -> view.setNewCount(count));
    }

    /**
     * Ends the live message stream and the unread count listener started in onResume.
     */
    public void onStop() {
        if (messageSubscriptions != null)
            messageSubscriptions.unsubscribe();
        chatsInteractor.unsubscribeNotViewedCount("ChatsRoomPresenter");
    }

}
