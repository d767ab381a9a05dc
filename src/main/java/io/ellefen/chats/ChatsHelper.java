package io.ellefen.chats;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import io.ellefen.chats.model.ChatLocationMessage;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.chats.model.ChatMessageFabric;
import io.ellefen.chats.model.ChatPhotoMessage;
import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCommunication;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSMedia;
import io.ellefen.sdk.HPSSystem;
import io.ellefen.sdk.helpers.hpscloud.firebase.FireCloudBaseStorage;
import io.ellefen.util.storage.HPSStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Statement;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

/**
 * Main class and an entry point for all communication with Pubnub.
 * This means that all the things related to communication, e.g. sending or receiving messages,
 * happen in this class.
 */
public class ChatsHelper {

    /**
     * Container used to store data about offset, count and last token value
     */
    class Counter {
        /**
         * -1 means no page has been read yet, so the first history request starts from the newest
         * message; afterwards it holds the time token that the last response returned.
         */
        long lastMessageTimeToken = -1;
        /**
         * Page size for the next history request. It starts at 1 and needLoadMoreMessages doubles
         * it up to a cap of 100: 1, 2, 4, 8, 16, 32, 64, 100, 100...
         */
        int count = 1;
        /**
         * Running total of the page sizes requested so far; it is only logged and does not affect
         * the request.
         */
        int offset = 0;
        /**
         * Whether more messages have to be loaded from history
         */
        boolean loadMore = true;
        /**
         * Last saved message
         */
        ChatMessage savedMessage;

        public Counter() {}

        @Override
        public String toString() {
            // Serialized with Gson for the log lines in needLoadMoreMessages.
            return new Gson().toJson(this);
        }
    }

    /**
     * Container used to store all input message channels where fired messages from history
     * are being placed so that somebody could handle them.
     */
    private final HashMap<String, PublishSubject<HPSResponse<ChatMessage>>
            > inputChannels = new HashMap<>();

    /**
     * Special message cache used as a storage while loading messages from history service
     */
    private final HashMap<String, MessageQueue<ChatMessage>> cache = new HashMap<>();
    /**
     * Used to save partners of every channel
     */
    private final HashMap<String, List<String>> partners = new HashMap<>();
    ChatCallback chatCallback;
    private final Pubnub chatManager;
    /**
     * The sender which is responsible for sending messages in Pubnub
     */
    private final MessageSender sender;
    /**
     * The id of the last message sent by the current user, by channel
     */
    private final ConcurrentHashMap<String, Long> myLastMessageIds = new ConcurrentHashMap<>();
    private final String userId;

    /**
     * Initialization of all important fields
     *
     * @param userId       the id of user needed to initialize Pubnub object and let it communicate
     * @param publishKey   Pubnub publish key. Needed for Pubnub API
     * @param subscribeKey Pubnub subscribe key. Needed for Pubnub API
     */
    public ChatsHelper(String userId, String publishKey, String subscribeKey) {
        chatManager = new Pubnub(publishKey, subscribeKey);
        // host:port of a stand-in PubNub server (e.g. 127.0.0.1:8090); unset means the real service.
        String origin = System.getProperty("pubnub.origin");
        if (origin != null) {
            chatManager.setCacheBusting(false);
            chatManager.setOrigin(origin.substring(0, origin.lastIndexOf('.')));
            chatManager.setDomain(origin.substring(origin.lastIndexOf('.') + 1));
        }
        this.userId=userId;
        // The Pubnub UUID is set to the user id, so messages can be attributed to this user.
        chatManager.setUUID(userId);
        // Subscriptions resume after a reconnect without being set up again.
        chatManager.setResumeOnReconnect(true);
        Log.i("ChatsHelper", "ChatsHelper: Enabled GCM, channel: " + userId);
        sender = new MessageSender(chatManager);
    }
    /**
     * Enables Pubnub push notifications on the user's channel for the given
     * Google Cloud Messaging client id.
     *
     * @param gcmClientId Special id generated in Google Cloud Messaging. It is used to identify
     *                   user.
     */
    public void connectToChatGCM(String gcmClientId){
        // Push notifications are registered on the channel named by the user id, not on a chat
        // channel.
        chatManager.enablePushNotificationsOnChannel(userId, gcmClientId);
    }
    /**
     * The main method to connect to Pubnub. Implementation is divided into two separate actions:
     * subscribe to new messages and getting all previous messages from history
     *
     * @param channelName Special key which unites two clients (you and your companion)
     * @param partnerIds all partner that this user chat with them
     * @param callback not used
     * @return Observable allowing to subscribe to Observable and get new messages.
     */

    public Observable<HPSResponse<ChatMessage>> connectAndListen(final String channelName, final List<String> partnerIds, HPSCallback<ChatMessage> callback) {
        Log.i("ChatsHelper", "Observable<SoulResponse<ChatMessage>> connectAndListen(...");

        // Replaces any queue left from an earlier connect on this channel, so old cached messages
        // are not delivered again.
        cache.put(channelName, new MessageQueue<ChatMessage>());
        if(partnerIds!=null)
            partners.put(channelName, new ArrayList<>(partnerIds));

        handleSubscription(channelName);
        // Restore our last saved values for this chat
        String savedMessageJson = HPSStorage.getString("CHAT_" + channelName, "{}");
        final Counter counter = new Counter();
        // With nothing stored, this parses "{}". cache() compares each loaded message with this
        // value to decide where history loading stops.
        counter.savedMessage = ChatMessage.createFromJson(savedMessageJson);
        // Resumes the sequence of this user's message ids; -1 means none was sent yet, so the next
        // id is 0.
        myLastMessageIds.put(channelName, Long.parseLong(HPSStorage.getString("CHAT_ID_" + channelName, "-1")));

        Log.i("ChatsHelper", "connectAndListen: Saved message: " + counter.savedMessage);
        Log.i("ChatsHelper", "connectAndListen: Saved id of my last message: " + myLastMessageIds.get(channelName));

        // Taken before loading starts, so history errors and the later cached and live messages
        // all reach the same subject the caller receives.
        final PublishSubject<HPSResponse<ChatMessage>> subject = getInputChannel(channelName);

        // Each repetition of the loop re-runs this chain, so every page reads the counter's
        // current token and count. buffer(counter.count) takes the size at the time the page is
        // requested and gathers the page into one list for cache().
        Observable<Object> obs = Observable.just(true)
        // Get the next page of messages from history; loading stops once the saved message is reached
                .concatMap(a -> getMessageHistory(channelName, counter)
                .filter(m -> filterAndNotify(subject, m))
                .map(HPSResponse::getResponse)
                .buffer(counter.count))
                .map(data -> cache(channelName, counter, data));

        // do some kind of cycle until we loaded all previous messages
        Statement.doWhile(obs,
                () -> {
                    // When this returns false the loop ends, so the cached history is handed over
                    // and the live subscription started exactly once, here.
                    boolean res = needLoadMoreMessages(counter);
                    if (!res) {
                        Log.i("ChatsHelper", "Statement.doWhile(....");
                        submitCacheAndResubscribe(channelName);
                    }else
                        Log.i("ChatsHelper", "connectAndListen: Now requesting with count=" + counter.count + "; offset=" + counter.offset);
                    return res;
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                }, err -> {
                    err.printStackTrace();
                    filterAndNotify(subject, createError(err.toString(), 65535));
                });

        return subject;
    }

    /**
     * Allows to send only text messages
     *
     * @param channelName Special key which unites two clients
     * @param message     text while will be sent to Pubnub
     * @param callback    notified after the message is sent
     */
    public void sendMessage(String channelName, String message, HPSCommunication.MsgSentCallback callback) {
        ChatMessage msg = new ChatMessage(channelName, message);
        sendMessage(channelName, msg, callback);
    }

    /**
     * Allows to send only location of your friend
     *
     * @param channelName Special key which unites two clients
     * @param location    {@link io.ellefen.model.hps.UsersLocation} of your friend
     * @param callback    notified after the message is sent
     */
    public void sendMessage(
            String channelName,
            UsersLocation location,
            HPSCommunication.MsgSentCallback callback) {

        // The text "Location" is sent together with the coordinates.
        ChatLocationMessage message = new ChatLocationMessage(channelName, "Location", location.getLat(), location.getLng());
        sendMessage(channelName, message, callback);
    }

    /**
     * Allows to send only photo
     *
     * @param channelName Special key which unites two clients
     * @param message     text sent together with the photo
     * @param path        path to photo in internal memory of phone
     * @param callback    notified after the message is sent
     */
    public void sendMessage(String channelName,
                            String message,
                            String path,
                            HPSCommunication.MsgSentCallback callback) {
        uploadPhoto(path, channelName, res ->{
            // The message is sent only when the album response includes the photo. Otherwise only
            // logs are written and the callback is never called.
            if (res != null && res.getResponse() != null && res.getResponse().getPhoto()!=null) {
                ChatPhotoMessage msg = new ChatPhotoMessage(channelName, message, res.getResponse().getPhoto().getUrl());
                sendMessage(channelName, msg, callback);
            }else
            {
                Log.e("ChatsHelper", "sendMessage response ERROR:");
                Log.e("ChatsHelper", "(res != null): "+(res != null));
                Log.e("ChatsHelper", "(res.getResponse() != null): "+(res != null && res.getResponse() != null));
                Log.e("ChatsHelper", "(res.getResponse().getPhoto()): "
                        +(res != null && res.getResponse() != null ? res.getResponse().getPhoto() : null));
            }

        }, err -> {
            // Failures of either the upload or the album step end here, and the callback is not
            // called.
            err.printStackTrace();
        });

    }
    public void savePhoto(
            String userId,
            String chatId,
            String path,
            Action2<String, String> s, Action1<Throwable> f
    ){
        FireCloudBaseStorage fileStorage = new FireCloudBaseStorage();
        fileStorage.savePhoto(userId, chatId, path, s, f);
    }
    public void savePhotoObject(String channelName, String fileName, String photoUrl, Action1<HPSResponse<HPSPhotoResponse>> s, Action1<Throwable> f){
        HPSMedia.addPhotoToMyAlbum(channelName, fileName, photoUrl).subscribe(res->{
            s.call(res);
        }, err->{
            f.call(err);
        });

    }

    /**
     * This runs in two steps: the file goes to storage first, and its name and URL are then
     * registered as a photo in the user's album. f receives failures from either step.
     */
    public void uploadPhoto(String croppedPhotoPath, String channelName, Action1<HPSResponse<HPSPhotoResponse>> s,
                            Action1<Throwable> f) {
        savePhoto( HPSCurrentUser.getCurrentUser().getUserId(),
                null, croppedPhotoPath,
                (fileName, url)->{
                    savePhotoObject(channelName, fileName, url, s, f);
                },
                f
        );
    }

    /**
     * general method for sending messages
     *
     * @param channelName Special key which unites two clients
     * @param message     {@link io.ellefen.chats.model.ChatMessage}
     * @param callback    notified after the message is sent
     */
    public void sendMessage(String channelName, ChatMessage message, HPSCommunication.MsgSentCallback callback) {
        long serverTime = HPSSystem.getServerTime();
        message.setTimestamp(serverTime);
        message.setUserId(userId);
        // Delivery and read receipts are only published: they get no id, are not saved, trigger no
        // callback and send no push.
        if(message.getType()== ChatMessage.Type.DELIVERY || message.getType()== ChatMessage.Type.READ) {
            sender.send(channelName, message);
        } else {
            if (channelName.equals("")) {
                throw new Error("Message Channel is Empty !");
            }

            // The id is assigned before saving, so the stored last id matches the message just
            // sent; a channel with no last id starts at 0.
            message.setId(myLastMessageIds.merge(channelName, 0L, (last, first) -> last + 1));
            saveMessageInfo(channelName, message);
            sender.send(channelName, message);

            // The callback runs right after publishing is started, not when delivery is confirmed.
            if (callback != null) {
                callback.sent(channelName, message);
            }

            // An empty list means no partner was registered for the channel, and no push is
            // published.
            List<String> companions=getAllPartners(channelName);
            for (String partner:companions) {
                sender.publishPush(
                        message.getType(),
                        channelName,
                        partner,
                        ""
                );
            }
        }
    }
    private List<String> getAllPartners(String channelName){
        final List<String> companions =new ArrayList<>();
        if(partners!=null){
            for (Map.Entry<String, List<String>> entry : partners.entrySet()) {
                if(entry.getKey().equals(channelName))
                    companions.addAll(entry.getValue());
            }
        }
        return companions;
    }
    /**
     * closes the current chat
     *
     * @param channelName Special key which unites two clients
     */
    public void unsubscribe(String channelName) {
        // Only disables sending on this channel; the Pubnub subscription is left unchanged.
        sender.setSendingAllowed(false, channelName);
    }


    public Observable<HPSResponse<ChatMessage>> getMessageHistory(String channelName, Counter counter) {
        // Replays to the subscriber that subscribeOn attaches later, which a fast reply can precede.
        ReplaySubject<HPSResponse<ChatMessage>> subject = ReplaySubject.create();

        chatManager.history(channelName, counter.lastMessageTimeToken, counter.count,
                new ChatCallback(
                        (channel, message) -> {
                            JSONArray response = (JSONArray) message;
                            // Analyze the message. It is required to get correct time token and
                            // limitation of last shown message from the past

                            JSONArray messages = response.getJSONArray(0);
                            // Index 0 of the response holds the message array and index 1 the time
                            // token that the next, older page request starts from.
                            counter.lastMessageTimeToken = response.getLong(1);

                            JsonArray array = new Gson().fromJson(messages.toString(), JsonArray.class);
                            // Subscribing the subject directly completes it when the array is
                            // exhausted, which lets concatMap in connectAndListen finish the page.
                            Observable
                                    .from(array)
                                    .map(o -> o.toString())
                                    .map(ChatMessageFabric::create)
                                    .map(m -> new HPSResponse<>(m))
                                    .subscribe(subject);
                        },
                        (channel, error) -> {
                            // A failed request emits one error response and completes, so the page
                            // ends instead of waiting forever.
                            subject.onNext(createError(((PubnubError) error).getErrorString(), 65535));
                            subject.onCompleted();
                            System.out.println(error.toString());
                        }));

        return subject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Special subscribe method which provides a way to use History call before new messages
     * can be fired from callback method subscribe
     *
     * @param channelName Special key which unites two clients
     * @return Observable allowing to subscribe to the result of using Subscribe call
     */
    private Observable<ChatMessage> handleSubscription(final String channelName) {
        Log.i("ChatsHelper", "private Observable<ChatMessage> handleSubscription(String chatId)");
        final PublishSubject<ChatMessage> subject = PublishSubject.create();

        // Disconnect
        try {
            // Dropping any earlier subscription first keeps a channel from having two callbacks
            // that deliver every message twice.
            chatManager.unsubscribe(channelName);
        }catch (Exception e){
            Log.e("ChatsHelper", "error while chatManager.unsubscribe(chatId)");
        }

        // Connect
        try {
            // The field always holds the callback created most recently.
            chatCallback= new ChatCallback<>(new NewChatCallback(channelName, subject));
            chatManager.subscribe(channelName, chatCallback);
        } catch (PubnubException e) {
            e.printStackTrace();
        }

        return subject;
    }

    /**
     * Creates input channels which are used to redirect into the loaded from
     * <b>history</b> or from callback-method <b>subscribe</b> messages
     *
     * @param channelName name of the chat channel
     * @return PublishSubject where all incoming messages will be routed
     */
    private PublishSubject<HPSResponse<ChatMessage>> getInputChannel(String channelName) {
        synchronized (this) {
            PublishSubject<HPSResponse<ChatMessage>> sub = inputChannels.get(channelName);
            // A completed PublishSubject ignores further items, so a completed one is replaced
            // rather than reused.
            if (sub == null || sub.hasCompleted()) {
                sub = PublishSubject.create();
                inputChannels.put(channelName, sub);
            }
            return sub;
        }
    }
    /**
     * Method where we process all loaded messages. We save last message to begin chat from
     * this position and get ready to subscribe to new messages.
     *
     * @param channelName name of the chat channel
     */
    private void submitCacheAndResubscribe(String channelName) {
        MessageQueue<ChatMessage> msgCache = getMessageCache(channelName);
        if (msgCache.size() > 0) {
            Log.i("ChatsHelper", "submitCacheAndResubscribe: Loaded something new, saving...");
            // Stores the newest loaded message, so the next connect stops loading history at it.
            saveMessageInfo(channelName, msgCache.getNewest());
        }

        Log.i("ChatsHelper", "submitCacheAndResubscribe: Cache: " + msgCache);
        Log.i("ChatsHelper", "submitCacheAndResubscribe: My last message id: " + myLastMessageIds.get(channelName));

        // Sending is enabled only once history has been loaded; unsubscribe() turns it off again.
        sender.setSendingAllowed(true, channelName);
        // Each partner id of the channel is also enabled as a key.
        for (String partner : getAllPartners(channelName))
            sender.setSendingAllowed(true, partner);

        Log.i("ChatsHelper", "submitCacheAndResubscribe(String channelName) ");
        chatManager.unsubscribe(channelName);

        // after all actions we subscribe to subject to get all new messages
        Observable<ChatMessage> newer = Observable.concat(
                // From cache
                Observable.from(msgCache), handleSubscription(channelName))
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        // The cached history is emitted first and the live messages after it, so order is kept.
        // The serialized wrapper is used because the cached and live messages arrive on different
        // threads.
        newer
                .map(HPSResponse::new)
                .subscribe(
                        getInputChannel(channelName).toSerialized()
                );

    }

    /**
     * Puts the messages loaded from history into the cache, skipping the saved message,
     * and updates the id of the user's last message.
     *
     * @param channelName name of the chat channel
     * @return List of loaded messages
     */
    private Object cache(String channelName, Counter counter, List<ChatMessage> messages) {
        synchronized (this) {

            Log.i("ChatsHelper", "cache: Got msgs: " + messages);
            MessageQueue<ChatMessage> msgCache = getMessageCache(channelName);

            // reminder: history gives us messages in reverseOrder
            Collections.reverse(messages);
            Observable.from(messages)
                    .map(msg -> {
                        // Once the saved message is seen, loadMore stays false, and loading stops
                        // after this page.
                        counter.loadMore = counter.loadMore && !msg.equals(counter.savedMessage);
                        // Keeps the channel's last id at the highest id this user has sent, so new
                        // messages continue the sequence from history.
                        if (msg.getUserId().equals(userId))
                            if (msg.getId() > myLastMessageIds.get(channelName))
                                myLastMessageIds.put(channelName, msg.getId());

                        return msg;
                    })
                    .filter(msg -> !msg.equals(counter.savedMessage))
                    .forEach(msgCache::add);
        }
        // The returned list has been reversed in place by the call above.
        return messages;
    }



    /**
     * Saves message
     *
     * @param channelName name of the chat channel
     * @param message ChatMessage
     */
    private void saveMessageInfo(String channelName, ChatMessage message) {

        Log.i("ChatsHelper", "saveMessageInfo: Saving message with id=" + message.getId());
        // Read back by connectAndListen under the same keys, "CHAT_" and "CHAT_ID_" followed by
        // the channel name.
        HPSStorage.saveString("CHAT_" + channelName, new Gson().toJson(message));
        HPSStorage.saveString("CHAT_ID_" + channelName, "" + myLastMessageIds.get(channelName));
    }
    /**
     * Returns cache with loaded and not handled yet messages from history
     *
     * @param channelName name of the chat channel
     * @return cache with loaded and not handled yet messages from history
     */
    private MessageQueue<ChatMessage> getMessageCache(String channelName) {
        synchronized (this) {
            MessageQueue<ChatMessage> msgCache = cache.get(channelName);
            if (msgCache == null) {
                msgCache = new MessageQueue<>();
                cache.put(channelName, msgCache);
            }
            return msgCache;
        }
    }

    /**
     * Returns true if we need to load more messages from Pubnub history
     *
     * @param counter object of {@link io.ellefen.chats.ChatsHelper.Counter}
     * @return true if we need to load more messages, false otherwise
     */
    private boolean needLoadMoreMessages(Counter counter) {

        Log.i("ChatsHelper", "needLoadMoreMessages: Counter status: " + counter);
        Log.i("ChatsHelper", "needLoadMoreMessages: Load more: " + counter.loadMore);

        // The offset is advanced by the size just requested before the size grows; e.g. after
        // pages of 1, 2 and 4 it is 7 and the next count is 8.
        counter.offset += counter.count;
        counter.count = counter.count * 2 < 100 ? counter.count * 2 : 100;

        // A token of 0 or less means no page has been read yet or the response returned no older
        // position, so loading stops.
        return counter.loadMore && counter.lastMessageTimeToken > 0;
    }

    /**
     * Filter and notify about an error that happened. In this case sends a message to user about
     * that and cancels continuation of loading.
     *
     * @param subject PublishSubject
     * @param src     original source
     * @param <T>     destination type.
     * @param <R>     source type.
     * @return false if an error happened, true otherwise.
     */
    private <T, R> boolean filterAndNotify(PublishSubject<HPSResponse<T>> subject, HPSResponse<R> src) {
        // On an error the caller's subject receives the error and is completed; getInputChannel
        // then creates a fresh subject for a later connect.
        if (src.isErrorHappened()) {
            HPSError err = src.getError();
            subject.onNext(new HPSResponse<>(new HPSError(err.getDescription(), err.getCode())));
            subject.onCompleted();
            return false;
        }
        return true;
    }

    private <T> HPSResponse<T> createError(String description, int errCode) {
        return new HPSResponse<>(new HPSError(description, errCode));
    }


    /**
     * Special class to convert returned callback from Pubnub to ChatMessage and send it to user
     */
    class NewChatCallback implements ChannelInterface<String, JSONObject> {

        String chatId;
        PublishSubject<ChatMessage> subject;
        public NewChatCallback(String chatId, PublishSubject<ChatMessage> subject){
            this.chatId = chatId;
            this.subject = subject;
        }
        @Override
        public void execute(String channel, JSONObject m) throws Exception, PubnubException {
            ChatMessage msg = ChatMessageFabric.create(m.toString());
            Log.i("ChatsHelper", "handleSubscription: Got message from chat: " + msg);
            Log.i("ChatsHelper", "handleSubscription: Message type: " + msg.getType());
            // Every incoming message is tagged with the channel this callback was created for.
            msg.setChatId(chatId);
            subject.onNext(msg);
        }
    }
}
