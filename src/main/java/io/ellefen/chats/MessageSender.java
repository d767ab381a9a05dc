/*
 * Sends chat messages in order over PubNub and keeps any unsent ones in local storage under
 * "CHAT_MESSAGES_QUEUE". send() appends to a shared queue and saves it. A background loop waits
 * until the queue head's addressee is allowed in the allowed map, then publishes it on a
 * short-lived Sender thread. The publish callback removes the message, re-allows the addressee and
 * saves again. setSendingAllowed starts the loop and ends it once no chat is allowed. publishPush
 * builds separate Android and iOS push payloads.
 */
package io.ellefen.chats;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pubnub.api.Callback;
import com.pubnub.api.PnApnsMessage;
import com.pubnub.api.PnGcmMessage;
import com.pubnub.api.PnMessage;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import io.ellefen.chats.model.ChatMessage;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.storage.HPSStorage;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSender {


    /**
     * Publishes one queued message and then returns; the loop joins it before looking at the queue
     * again.
     */
    class Sender extends Thread{

        private MessageToSend msg;

        public Sender(MessageToSend msg){
            this.msg = msg;
        }

        @Override
        public void run() {
            // An Error rather than an Exception, so the catch in MessageSenderThread.run does not
            // handle it.
            if(msg.adressee == null || msg.adressee.equals("")){
                throw new Error("Message Sender is Empty !");
            }
            // Blocks this addressee while the publish is in flight, so the loop, which still peeks
            // the same head, does not send it again. The addressee stays blocked until this
            // callback runs or setSendingAllowed(true) is called for it.
            allowed.put(msg.adressee,false);
            // Removal, re-allowing and saving happen only here, so a message leaves the queue only
            // after the callback fires.
            messageSender.publish(msg.adressee, msg.body.toJson(), new ChatCallback<>((channel, response) -> {
                queue.remove(msg);
                Log.i("MessageSender", "runUnsafe: Msg sender response: " + response);
                allowed.put(msg.adressee,true);
                saveQueue();
            }));

        }
    }

    /**
     * Polls the queue and hands messages one at a time to Sender threads; isRunning is volatile
     * because end() is called from other threads.
     */
    private class MessageSenderThread extends Thread{
        private volatile boolean isRunning = false;

        @Override
        public void run() {
            // Any exception, including an interrupt during sleep or join, ends the loop; it is logged.
            try {
                runUnsafe();
            }catch (Exception e){
                Log.e("MessageSender", "run: sending loop ended", e);
            }
        }

        @Override
        public synchronized void start() {
            // Set first: a run that checked it before it was set would end at once.
            this.isRunning = true;
            super.start();
        }

        public synchronized void end(){
            this.isRunning = false;
        }

        /**
         * Only the queue head is checked, so a message to any addressee waits behind a head whose
         * addressee is blocked.
         */
        public void runUnsafe() throws Exception{

            while(this.isRunning) {
                MessageToSend msg = queue.peek();
                // Waits while the queue is empty or the head's addressee is not allowed,
                // re-checking isRunning on each pass so end() stops the wait.
                while (!(msg != null && isSendingAllowed(msg))) {
                    if(!this.isRunning) return;
                    // Polls every 200 ms after a recent send and every 1500 ms otherwise.
                    sleep(currentMode == CurrentMode.ACTIVE ? 200 : 1500);
                    msg = queue.peek();
                    // Elapsed ns / 1,000,000 gives milliseconds. For example, 45,000,000,000 ns gives
                    // 45,000 > 30,000, so the mode drops to PASSIVE after 30 s.
                    if(switchModeToPassive()){
                        currentMode = CurrentMode.PASSIVE;
                    }
                }
                if(switchModeToPassive()){
                    currentMode = CurrentMode.PASSIVE;
                }
                Log.i("MessageSender", "runUnsafe: Wow, have something to push!");
                // start followed by join runs the publish call on a fresh thread but keeps sending
                // serial.
                Sender thread = new Sender(msg);
                thread.start();
                thread.join();
            }

        }
    }

    /**
     * Queue entry that pairs a chat message with the channel it goes to; "m" and "a" are also the
     * keys used when it is read back from storage.
     */
    private class MessageToSend {

        @SerializedName("m")
        private ChatMessage body;

        @SerializedName("a")
        private String adressee;

        MessageToSend(String adressee, ChatMessage msg){
            body = msg;
            this.adressee = adressee;
        }

        @Override
        public String toString() {
            // Builds the JSON that saveQueue stores; body.toString() is already a JSON object, so
            // it is embedded without quotes.
            return "{\"m\": "+ body.toString() +", \"a\": \"" + adressee + "\"}";
        }
    }

    private final Pubnub messageSender;

    private final ConcurrentLinkedQueue<MessageToSend> queue;

    /**
     * nanoTime value from the latest send(); switchModeToPassive measures from it.
     */
    private long activeStartTime = 0;

    /**
     * Per channel send permission; a missing key counts as not allowed.
     */
    private final ConcurrentHashMap<String, Boolean> allowed = new ConcurrentHashMap<>();

    private MessageSenderThread mainThread;

    private Gson gson = new Gson();

    /**
     * Picks the loop's poll interval; written by send() and by the loop thread.
     */
    private CurrentMode currentMode = CurrentMode.PASSIVE;

    /**
     * Every addressee in the restored queue is allowed, and the first call starts the loop, so
     * saved messages go out without any other call. gson is set by its field initializer before
     * this body runs, so loadSavedQueue can use it.
     */
    public MessageSender(Pubnub sender){
        messageSender = sender;
        queue = loadSavedQueue();
        mainThread = new MessageSenderThread();
        Log.i("MessageSender", "MessageSender:  >> Restoring send auth... <<");
        for(MessageToSend s : queue){
            this.setSendingAllowed(true,s.adressee);
        }
        Log.i("MessageSender", "MessageSender:  >> Queue loaded. <<");
    }

    /**
     * Setting ACTIVE and restarting the clock gives 30 s of fast polling after each send.
     */
    public void send(String channelName, ChatMessage message){
        queue.offer(new MessageToSend(channelName, message));
        currentMode = CurrentMode.ACTIVE;
        activeStartTime = System.nanoTime();
        Log.i("MessageSender", "send: Okay, message added to queue; Queue size: " + queue.size());
        saveQueue();
    }


    /**
     * Returns true only for a non-null message whose addressee maps to true.
     */
    public boolean isSendingAllowed(MessageToSend msg){
        return msg != null && allowed.get(msg.adressee) != null && allowed.get(msg.adressee);
    }

    public void terminate(){
        Log.i("MessageSender", "terminate: Terminating...");
        mainThread.end();
    }

    /**
     * Allowing any chat makes sure a loop is running. Disallowing one stops the loop once every
     * entry in allowed is false. For example, with {a: true, b: false}, disallowing a leaves no
     * true value and calls terminate().
     */
    public void setSendingAllowed(boolean sendingAllowed, String chatId){
        Log.i("MessageSender","setSendingAllowed: " + sendingAllowed + " to " + chatId);
        // The thread is started only when some chat id is being allowed; one that has ended or
        // is ending is replaced, since a Thread starts only once.
        if((!mainThread.isAlive() || !mainThread.isRunning) && sendingAllowed){
            mainThread = new MessageSenderThread();
            mainThread.start();
        }
        allowed.put(chatId,sendingAllowed);
        if(!sendingAllowed){
            boolean stillWorking = false;
            // stillWorking stays true once any value is true.
            for(Boolean val : allowed.values()){
                if(stillWorking || val){
                    stillWorking = true;
                }
            }
            Log.i("MessageSender","setSendingAllowed: I am still working? " + stillWorking);
            if(!stillWorking){//if we have finished our work
                terminate();
            }
        }
    }

    private boolean switchModeToPassive(){
        return (System.nanoTime() - activeStartTime)/1000000L > 30000L;
    }

    /**
     * Reads back what saveQueue wrote; with nothing stored, the default "[]" gives an empty queue.
     * Each body is read as a plain ChatMessage, whose getType still tells photos and locations
     * apart by their fields.
     */
    private ConcurrentLinkedQueue<MessageToSend> loadSavedQueue(){

        String unsentMessages = HPSStorage.getString("CHAT_MESSAGES_QUEUE", "[]");
        Type type = new TypeToken<ConcurrentLinkedQueue<MessageToSend>>(){}.getType();
        ConcurrentLinkedQueue<MessageToSend> q = gson.fromJson(unsentMessages,type);

        Log.i("MessageSender","MessageSender: initialized queue: " +q);

        return q;
    }

    /**
     * The queue's toString is "[e1, e2]" with each entry's JSON from MessageToSend.toString, which
     * is the format loadSavedQueue parses.
     */
    private void saveQueue(){

        String unsentQueue = queue.toString();
        Log.i("MessageSender","send: Saving queue: " + unsentQueue);
        HPSStorage.saveString("CHAT_MESSAGES_QUEUE", unsentQueue);

    }


    /**
     * Types other than SIMPLE, PHOTO and LOCATION leave the alert text empty. Any failure while
     * building or publishing is printed and not rethrown.
     */
    public void publishPush(ChatMessage.Type type, String chatId, String receiverId, String text) {

        String alertText = "";

        if (type == ChatMessage.Type.SIMPLE) {
            alertText = "New chat message";
        } else if (type == ChatMessage.Type.PHOTO) {
            alertText = "New chat photo";
        } else if (type == ChatMessage.Type.LOCATION) {
            alertText = "New chat location";
        }

        try {

            /*
             * Send a push notification
             */

            //Android payload
            JSONObject gcmMessage = new JSONObject();
            // Android data payload: title, optional text, a fixed type, the chat id and the
            // current user's id.
            gcmMessage.put("title", alertText);
            if (text != null) gcmMessage.put("text", text) ;
            gcmMessage.put("type", "chat-message");
            gcmMessage.put("chat_id", chatId);
            gcmMessage.put("u_id", HPSCurrentUser.getCurrentUser().getUserId());
            PnGcmMessage gcmMsg = new PnGcmMessage();
            gcmMsg.setData(gcmMessage);

            //iOS payload
            JSONObject iosMessage = new JSONObject();
            iosMessage.put("loc-key", alertText);
            // iOS gets only the first 12 characters of the text as its loc-args.
            if (text != null) iosMessage.put("loc-args", locArgsStringFromString(text));

            JSONObject iOSAps = new JSONObject();
            iOSAps.put("alert", iosMessage);
            iOSAps.put("badge", "Increment");
            iOSAps.put("sound", "default");

            PnApnsMessage iOSMessage = new PnApnsMessage();
            iOSMessage.put("aps", iOSAps);
            iOSMessage.put("type", "chat-message");
            iOSMessage.put("chat_id", chatId);
            iOSMessage.put("u_id", HPSCurrentUser.getCurrentUser().getUserId());

            // One PnMessage carries both payloads to the receiver's channel; of the callbacks,
            // only the two-argument success one does more than call super.
            PnMessage iOSAndroidMessage = new PnMessage(
                    messageSender,
                    receiverId,
                    new Callback() {
                        @Override
                        public void successCallback(String channel, Object message) {
                            super.successCallback(channel, message);
                            Log.d("PUBNUB_", "Successfully sent push!");
                        }

                        @Override
                        public void successCallback(String channel, Object message, String timetoken) {
                            super.successCallback(channel, message, timetoken);
                        }

                        @Override
                        public void errorCallback(String channel, PubnubError error) {
                            super.errorCallback(channel, error);
                        }

                        @Override
                        public void connectCallback(String channel, Object message) {
                            super.connectCallback(channel, message);
                        }

                        @Override
                        public void reconnectCallback(String channel, Object message) {
                            super.reconnectCallback(channel, message);
                        }

                        @Override
                        public void disconnectCallback(String channel, Object message) {
                            super.disconnectCallback(channel, message);
                        }
                    },
                    iOSMessage,
                    gcmMsg);

            iOSAndroidMessage.publish();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the text in a one-element array, cut to 12 characters; "Hello, how are you" (18
     * characters) becomes ["Hello, how a"].
     */
    private JSONArray locArgsStringFromString(String text) {
        JSONArray result = new JSONArray();
        if (text.length() <= 12) {
            result.put(text);
        } else {
            result.put(text.substring(0, 12));
        }
        return result;
    }

    private enum CurrentMode{
        ACTIVE,
        PASSIVE
    }


}
