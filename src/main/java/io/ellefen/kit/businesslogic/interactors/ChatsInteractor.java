package io.ellefen.kit.businesslogic.interactors;

import com.google.gson.Gson;

import io.ellefen.chats.model.ChatMessage;
import io.ellefen.chats.model.ChatMessageFabric;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.kit.localbase.model.ChatMessageRealm;
import io.ellefen.kit.localbase.model.PhotoRealm;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCommunication;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSUsers;
import io.ellefen.util.logging.logging.Log;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ChatsInteractor {

    /** Open chat connections by chat id */
    private HashMap<String, Observable<ChatMessage>> connections = new HashMap<>();
    /** Listeners subscribed to not viewed count changes */
    private HashMap<String, CountListener> countNotifiers = new HashMap<>();

    /**
     * Entity which stores chat's data
     */
    private RealmBase database;

    private String selfId;

    private ReactionsInteractor reactionsInteractor;

    /**
     * Listener callback on not viewed count change
     */
    public interface CountListener {
        /**
         * Called when count of not viewed messages and chats changed
         * @param count new count
         */
        void onCountChanged(long count);
    }

    /**
     * Creates new chats interactor
     * @param database database implementation
     */
    public ChatsInteractor(RealmBase database, ReactionsInteractor reactionsInteractor) {
        this.database = database;
        this.reactionsInteractor = reactionsInteractor;
        Log.i("ChatsLstInteractor", "ChatsLstInteractor: DB instance: " + this.database);
        selfId = HPSCurrentUser.getCurrentUser().getUserId();
    }

    /**
     * Established connection with one chat.
     * @param chatId id of chat where connection established
     * @return observable which contains info about new message
     */
    public Observable<ChatMessage> getConnection(String chatId, List<String> partnerIds) {
        Observable<ChatMessage> connection = connections.get(chatId);
        if (connection == null) {
            connection =
                    connect(chatId, partnerIds)
                            .map(r->{
                                return r.getResponse();
                            });
            connections.put(chatId, connection);
        }
        return connection;
    }

    /** Removes connection to given chat and disconnects from it */
    public void removeConnection(String chatId) {
        connections.remove(chatId);
        disconnect(chatId);
    }



    /**
     * Adds new chat to database and loads the partner if not cached yet.
     * @param hpsChat chat data
     * @return stored chat
     */
    public HPSChat saveChat(HPSChat hpsChat) {
        database.saveChat(hpsChat);
        List<String> partners = new ArrayList<String>();
        partners.add(hpsChat.getPartnerId());
        saveAllParticipantIfNotExist(partners);
        return hpsChat;
    }

    /**
     * Gets URL of the user's MAIN photo
     * @param userId id of the user
     * @return photo URL or <code>null</code>
     */
    public String getUsersAvatar(String userId) {
        UserRealm user = database.findRealmUserById(userId);
        if (user != null) {
            RealmList<PhotoRealm> list = user.getPhotos();
            for (PhotoRealm p:list) {
                if ("MAIN".equals(p.getStatus())) {
                    return p.getUrl();
                }
            }
        }
        return null;
    }

    public long getNotReadMessageCount(String channelId) {
        return database.getChatNotViewedMessageCount(channelId);
    }

    private void saveAllParticipantIfNotExist(List<String> partnersIds) {
        if (partnersIds!=null) {
            for (String s:partnersIds) {
                UserRealm user = database.findRealmUserById(s);
                if (user==null) {

                    HPSUsers.getUser(s).subscribe(res -> {
                        try {
                            HPSUserResponse UserInfo = res.getResponse();
                            HPSUser hpsUser = UserInfo.getUser();
                            hpsUser.setMyRelation(new HPSRelation("LIKE",0L));
                            hpsUser.setUsersRelation(new HPSRelation("LIKE",0L));
                            database.saveUser(hpsUser);
                            reactionsInteractor.synchronize();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    },err-> {
                        err.printStackTrace();
                    });
                }
                else {
                    //still update anyways...
                    reactionsInteractor.synchronize();
                }
            }
        }
    }

    /**
     * Gets cached chat with given partner
     * @param partnerId id of the chat partner
     * @return chat with that user or <code>null</code> (if there are no chats)
     */
    public HPSChat getChatByPartnerId(String partnerId) {
        return database.findChatByPartnerId(partnerId);
    }

    /**
     * Gets cached chat by its channel id
     * @param channelId channel id of chat
     * @return chat with that channel id or <code>null</code> (if there are no chats)
     */
    public HPSChat getChatByChannelId(String channelId) {
        return database.findChat(channelId);
    }

    /**
     * Requests chat with given partner from server, passes <code>null</code> on error
     * @param partnerId id of the chat partner
     */
    public void getChatByPartnerId(String partnerId, Action1<HPSChat> callback) {
        HPSCommunication.getOneByPartner(partnerId, new HPSCallback<HPSChatResponse>() {
            @Override
            public void onSuccess(HPSChatResponse responseEntity) {
                callback.call(responseEntity.getChat());
            }

            @Override
            public void onError(HPSError error) {
                callback.call(null);
            }
        });
    }

    /**
     * Requests chat by its channel id from server, passes <code>null</code> on error
     * @param channelId channel id of chat
     */
    public void getChatByChannelId(String channelId, Action1<HPSChat> callback) {
        HPSCommunication.getOne_(channelId, new HPSCallback<HPSChatResponse>() {
            @Override
            public void onSuccess(HPSChatResponse responseEntity) {
                callback.call(responseEntity.getChat());
            }

            @Override
            public void onError(HPSError error) {
                callback.call(null);
            }
        });
    }

    /** Loads list of chats */
    public Observable<HPSResponse<HPSChat>> loadChatsList() {
         final PublishSubject<HPSResponse<HPSChat>> chatsLst =  PublishSubject.create();
        Observable.just(true)
                /** Load list of all dialogs */
                .flatMap((ignored)-> HPSCommunication.getAll(0, 100, true))
                /** Handle errors */
                .filter((r) -> filterAndNotify(chatsLst, r))
                /** Extract list of chats */
                .map(hpsChatsListResponse -> hpsChatsListResponse.getResponse())
                /** Send them one by one */
                .concatMap(hpsChatsResponse -> Observable.from(hpsChatsResponse.getChats()))
                .map(hpsChat -> new HPSResponse<>(hpsChat))
                /** Deliver results on the main thread */
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                /** Providing chats to observers */
                .subscribe(chatsLst);
        return chatsLst;
    }


    /** Loads list of cached chats */
    public List<HPSChat> loadSavedChatsList() {
        return database.findAllChatsHPS();
    }

    /** Creates chat connection and caches incoming messages */
    public Observable<HPSResponse<ChatMessage>> connect(String chatId, List<String> partnerIds) {
        return HPSCommunication.connectToChat(chatId, partnerIds)
                .map(msgResp -> {
                    if (!msgResp.isErrorHappened()) {
                        saveMessageToDB(chatId, msgResp.getResponse());
                    }
                    return msgResp;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(r->notifyNotViewedCountChanged())
                .subscribeOn(Schedulers.io());
    }

    /** Closes connection to this chat. */
    public void disconnect(String chatId) {
        HPSCommunication.unsubscribe(chatId);
    }

    /**
     * Deletes chat from database and server
     * @param chatId id of chat to delete
     */
    public void deleteChat(String chatId, String partnerId) {
        System.out.println("Deleting...");
        /** Delete from cache */
        database.deleteRealmChat(chatId);
        String pushToken=null; 
        try {
        	UserRealm userRealm = database.findRealmUserById(partnerId);
        	pushToken = userRealm.getPushToken();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        /** unsubscribe local chat implementation from channel */
        removeConnection(chatId);
        /** Issuing server to delete this chat */
        HPSCommunication.delete(chatId, partnerId,pushToken)
                .flatMap(voidResponse -> {
                    return !voidResponse.isErrorHappened() ?
                            Observable.just(null) :
                            Observable.error(new Error(""));
                })
                .subscribe(
                        empty -> {},
                        err -> {
                            err.printStackTrace();
                        }
                );
    }

    /**
     * Sends photo message to one user. The only difference from ":sendMessage" is that "filePath"
     * should be passed in the third parameter
     * @param chatId id of a chat where to send message to.
     * @param message message which would be send
     */
    public void sendPhoto(String chatId, String message, String filePath, MsgSentCallback cb) {
        HPSCommunication.sendChatPhoto(chatId,message,filePath, (sentChatId,sentMessage)-> {
            messageSent(sentChatId,sentMessage,cb);
        });
    }

    /**
     * Sends message to one user
     * @param chatId id of a chat where to send message to.
     * @param message message which would be send
     */
    public void sendMessage(String chatId, String message, MsgSentCallback cb) {
        HPSCommunication.sendChatMessage(chatId, message, (sentChatId,sentMessage)-> {
            messageSent(sentChatId,sentMessage,cb);
        });
    }

    /**
     * Sends location to one user
     * @param chatId id of a chat where to send message to.
     * @param location location which would be send
     */
    public void sendLocation(String chatId, UsersLocation location, MsgSentCallback cb) {
        HPSCommunication.sendChatLocation(chatId, location, (sentChatId,sentMessage)-> {
            messageSent(sentChatId,sentMessage,cb);
        });
    }

    /**
     * Loads cached messages of the chat
     * @return chat message
     */
    public Observable<ChatMessage> loadHistory(String chatId) {

    	if (chatId==null || "".equals(chatId)) {
    		 Log.e("ChatsLstInteractor", " loadHistory : ", new Error("Message Sender is Empty !"));
    	}
        return Observable.from(database.getMessageHistory(chatId))
                .onBackpressureBuffer()
                .map(msg -> convertFromRealm(msg));

    }

    private void messageSent(String chatId, ChatMessage message, MsgSentCallback callback) {
        message.setStatus("SENT");
        // Save to db
        saveMessageToDB(chatId, message);
        callback.sent(chatId,message);
    }

    private void saveMessageToDB(String chatId, ChatMessage message) {
        /** If message is not type delivery or read, then caching */
        if (message.getType() != ChatMessage.Type.DELIVERY && message.getType() != ChatMessage.Type.READ) {
        	Log.i("ChatsLstInteractor", "saveMessageToDB: Caching message: " + message);
            database.saveMessage(convertToRealm(chatId, message));
        } else {
            /** Delivery and read receipts are not cached */
        	Log.e("ChatsLstInteractor", "ChatMessage.Type.DELIVERY or READ");
        }
    }

    private <T,R> boolean filterAndNotify(PublishSubject<HPSResponse<T>> subject, HPSResponse<R> r) {
        if (r.isErrorHappened()) {
            subject.onNext(new HPSResponse<>(r.getError()));
            subject.onCompleted();
            return false;
        }
        return true;
    }

    /** Converts Chat message dao class to chat message using factory method */
    public static ChatMessage convertFromRealm(ChatMessageRealm msg) {
        return ChatMessageFabric.create(msg.getJsonEncodedMessage());
    }

    /**
     * Converts chat message to dao class
     * @param chatId id of a chat the message belongs to
     * @param message message to save into database
     * @return dao class representing ChatMessage interface object
     */
    public static ChatMessageRealm convertToRealm(String chatId, ChatMessage message) {
        ChatMessageRealm dao = new ChatMessageRealm();
        dao.setChatId(chatId);
        dao.setId(message.getId());
        dao.setMessage(message.getMessage());
        dao.setTimestamp(message.getTimestamp());
        dao.setUserId(message.getUserId());
        dao.setJsonEncodedMessage(new Gson().toJson(message));
        dao.setStatus(message.getStatus());
        return dao;
    }

    /**
     * Mark message as viewed
     * @param messageId id of message
     */
    public void markMsgAsViewed(String messageId) {
        database.updateMessageStatus(messageId, "VIEWED");
        notifyNotViewedCountChanged();
    }

    /**
     * Marks all not viewed messages in chat as viewed
     * @param chatId id of a chat
     */
    public void markAllNotViewedMessageAsViewed(String chatId) {
        database.markAllNotViewedMessageAsViewed(chatId);
    }

    /**
     * Adds listener for new messages count change
     * @param tag unique listener tag
     * @param listener listener
     */
    public void subscribeNotViewedCount(String tag, CountListener listener) {
        if (countNotifiers.get(tag) == null) {
            countNotifiers.put(tag, listener);
        } else {
            countNotifiers.remove(tag);
            countNotifiers.put(tag, listener);
        }
        notifyNotViewedCountChanged();
    }

    /**
     * Removes listener for new messages count change
     * @param tag listener tag
     */
    public void unsubscribeNotViewedCount(String tag) {
        if (countNotifiers.get(tag) != null) {
            countNotifiers.remove(tag);
        }
    }

    /**
     * Notifies listeners about messages count change
     */
    public void notifyNotViewedCountChanged() {
        long notViewedMessagesCount = database.getAllNotViewedMessageCount();
        long notViewedChatsCount = database.getAllNotViewedChatsCount();
        long count = notViewedMessagesCount + notViewedChatsCount;
        for (Map.Entry<String, CountListener> entry : countNotifiers.entrySet()) {
            entry.getValue().onCountChanged(count);
        }
    }

    public interface MsgSentCallback {
        void sent(String chatId, ChatMessage chatMessage);
    }
}
