/*
 * Fills a list of ChatUI items and hands it to a ChatListView, taking saved chats first and
 * fetching from the server only when none are saved. Once the list is shown, connectToAll shows
 * each chat's last cached message and opens a live message stream per channel. Those streams are
 * kept in a map keyed by channel id, which deleteChat and unsubscribeAll shrink. setView and
 * setContext must be called before any load method, since loading calls the view and
 * loadFreshChatsList reads a string from the context.
 */
package io.ellefen.amaretto.ui.chats;

import android.content.Context;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.ChatUI;
import io.ellefen.amaretto.util.HPSResponseHelpers;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.kit.businesslogic.interactors.ChatsInteractor;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class ChatsListPresenter {

    /**
     * Channel id to its live message subscription; connectToChat adds entries, deleteChat and
     * unsubscribeAll remove them.
     */
    private HashMap<String, Subscription> subscrpitions = new HashMap<>();
    private ChatListView view;
    private Context context;

    /**
     * Items gathered by the current load; clearList swaps in a new list, so a list already given
     * to addToChatList is not emptied.
     */
    private List<ChatUI> chatList = new ArrayList<>();

    public interface LastMsgInterface {
        void onShow(ChatMessage chatMessage);
    }
    RealmBase realmBase;

    ChatsInteractor chatsInteractor;
    public ChatsListPresenter(ChatsInteractor chatsInteractor) {
        this.chatsInteractor = chatsInteractor;
    }

    public void setView(ChatListView view) {
        this.view = view;
    }

    public void loadFreshChatsList() {
        view.showLoading(context.getString(R.string.loading_chats));
        clearList();

        // Failed responses are dropped by handleErrors, and each successful chat is saved first;
        // the ChatUI is built from what saveChat returns.
        Observable<ChatUI> responseObservable = chatsInteractor.loadChatsList()

                .filter(this::handleErrors)
                .map(HPSResponse::getResponse)
                .map(chat -> chatsInteractor.saveChat(chat))
                .map(ChatUI::new);

        // Items only pile up here; the view gets the whole list and connections open in
        // onCompleted. On a stream error neither loadComplete nor connectToAll runs.
        responseObservable.subscribe(
                chatList::add,
                error -> {
                    Log.e(ChatsListPresenter.class.getSimpleName(), "connectToChat", error);
                    view.showError(error.getLocalizedMessage());

                },
                () -> {
                    view.loadComplete();
                    view.addToChatList(chatList);
                    connectToAll();
                }
        );
    }

    public void loadChatsList() {
        clearList();

        Observable<ChatUI> hpsChats = Observable.from(chatsInteractor.loadSavedChatsList())
                .map(ChatUI::new);

        hpsChats.subscribe(
                chatList::add,
                err -> {
                    view.showError(err.getLocalizedMessage());
                },
                () -> {
                    // Nothing cached yet, fall back to fetching from the server
                    if (chatList.size() > 0) {
                        view.loadComplete();
                        view.addToChatList(chatList);
                        connectToAll();
                    } else {
                        // This clears the list again and shows the loading message before the
                        // server request.
                        loadFreshChatsList();
                    }
                }
        );

    }

    public void clearList()
    {
        chatList = new ArrayList<>();
        view.notifyListCleared();
    }

    public void connectToAll() {
        // For each chat the cached last message is requested before the live connection, so the
        // list has a preview before new messages arrive.
        for (ChatUI chatUI : chatList) {
            loadLastMessageFromCache(chatUI.getChannelId());
            connectToChat(chatUI);
        }
    }

    public void connectToChat(ChatUI chatUI) {

        // getConnection is called even when the channel is already live and the check below skips
        // it.
        Observable<ChatMessage> connection = chatsInteractor.getConnection(chatUI.getChannelId(), chatUI.getPartnerIds());
        // At most one live subscription per channel id; a channel live in the map is skipped, so
        // connectToAll can run again after a reload without adding duplicate listeners.
        Subscription sub = subscrpitions.get(chatUI.getChannelId());
        // A subscription whose stream has ended reports isUnsubscribed, so that channel is
        // connected anew.
        if(sub == null || sub.isUnsubscribed()) {
            sub = connection.subscribe(
                    message -> displayMessageAndMarkDelivered(chatUI.getChannelId(), message),
                    err -> {
                        Log.e(ChatsListPresenter.class.getSimpleName(), "connectToChat", err);
                    }
            );
            subscrpitions.put(chatUI.getChannelId(), sub);
        }
    }

    /**
     * Ends every chat subscription, for a view that goes.
     */
    public void unsubscribeAll() {
        for (Subscription sub : subscrpitions.values()) {
            sub.unsubscribe();
        }
        // Emptying the map lets a later connectToChat subscribe each channel again.
        subscrpitions.clear();
    }

    public void selectChat( ChatUI chat) {
        view.openChat(chat);
    }

    public void deleteChat(String chatId, String userID) {
        chatsInteractor.deleteChat(chatId, userID);
        // Only an active subscription is removed; an ended entry stays, and connectToChat treats
        // it as absent.
        Subscription sub = subscrpitions.get(chatId);
        if(sub!=null) {
            if(!sub.isUnsubscribed()) {
                Log.i(ChatsListPresenter.class.getSimpleName(), "deleteChat: Subscription was active, unsubscribing...");
                sub.unsubscribe();
                subscrpitions.remove(chatId);
            }
        }
        // checkNoSoul runs whether or not the chat had a subscription.
        view.checkNoSoul();
    }

    public void loadLastMessageFromCache(String chatId) {
        // takeLast(1) emits only when the history stream completes, and only its final message; an
        // empty history calls nothing on the view.
        chatsInteractor.loadHistory(chatId).takeLast(1).subscribe(
                message -> {
                    Log.e(ChatsListPresenter.class.getSimpleName(), "loadLastMessageFromCache: " + message);
                    view.showMessageReceived(chatId, message);
                },
                err -> {
                    Log.e(ChatsListPresenter.class.getSimpleName(), "connectToChat", err);
                });

    }

    /**
     * Same lookup as above, but the message goes to the caller's listener instead of the view.
     */
    public void loadLastMessageFromCache(String chatId, LastMsgInterface listener) {
        chatsInteractor.loadHistory(chatId).takeLast(1).subscribe(
                message -> {
                    listener.onShow(message);
                },
                err -> {
                    Log.e(ChatsListPresenter.class.getSimpleName(), "connectToChat", err);
                });

    }

    /**
     * Used as a stream filter: only responses without an error pass, so getResponse is never mapped
     * for a failed response. An unauthorized error calls authRequired instead of showError. Failed
     * responses are dropped rather than raised, so onCompleted still runs.
     */
    final <T> boolean handleErrors(HPSResponse<T> response)
    {
        // For an unauthorized error, authRequired is called and showError is not; either way the
        // response is filtered out.
        if(response.isErrorHappened() && !proceedUnauthorized(response.getError())) {
            view.showError(response.getError().getDescription());
        }
        return !response.isErrorHappened();
    }

    private void displayMessageAndMarkDelivered(String opponentChatId, ChatMessage chatMessage){
        Log.i(ChatsListPresenter.class.getSimpleName(), "displayMessageAndMarkDelivered: from chat with name="+opponentChatId+": >> " + chatMessage.getMessage());

        ChatMessage.Type msgType = chatMessage.getType();
        // READ and DELIVERY messages are status updates and are only logged; every other type is
        // shown in the list.
        if((msgType != ChatMessage.Type.READ && msgType != ChatMessage.Type.DELIVERY)) {
            view.showMessageReceived(opponentChatId, chatMessage);
        } else {
            Log.i(ChatsListPresenter.class.getSimpleName(), "displayMessageAndMarkDelivered: Got message with status type, don't need to display!");
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUsersAvatar(String idUser) {
        return chatsInteractor.getUsersAvatar(idUser);
    }

    /**
     * Passes straight through to the interactor; the presenter keeps no counts of its own.
     */
    public long getNotReadMessageCount(String channelId) {
        return chatsInteractor.getNotReadMessageCount(channelId);
    }


    private boolean proceedUnauthorized(HPSError error)
    {
        // The view is told to require authorization as a side effect; the boolean tells
        // handleErrors to skip showError.
        boolean isUnauthorized = HPSResponseHelpers.isUnauthorized(error);
        if(isUnauthorized) view.authRequired();
        return isUnauthorized;
    }
}
