/*
 * Firebase messaging service that turns incoming push data into app notifications.
 * onMessageReceived gets the event interactor from the application component on first use, then
 * tries to parse the "alert" data value as JSON into an FCMMessage. A parsed message of type
 * "event" that was not sent to a topic goes through checkOutgoingDislike and then to the
 * interactor, whose callback hands events to NotificationCenter.sendNotification. When nothing
 * parsed but a "type" value exists, the chat fields go to sendChatNotification, which shows a
 * counted message notification only while the app is not visible.
 */
package io.ellefen.amaretto.services.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.application.AppLifecycleHandler;
import io.ellefen.amaretto.di.components.ApplicationComponent;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.kit.businesslogic.interactors.EventInteractor;
import io.ellefen.model.hps.HPSEvent;
import io.ellefen.sdk.HPSReactions;

import java.util.List;

import rx.functions.Action1;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public EventInteractor interactor;

    protected ApplicationComponent getAppComponent() {
        return ((AndroidApplication) AndroidApplication.context.getApplicationContext()).getApplicationComponent();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Looked up on the first message only; the field then keeps the same interactor for later
        // messages on this service instance.
        if (interactor == null) {
            interactor = getAppComponent().provideEventInteractor();
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "alert: " + remoteMessage.getData().get("alert"));
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        FCMMessage fcmMessage = null;

        String type = null;

        // A missing "alert" key gives a null payload, for which Gson returns null, and malformed
        // JSON is caught; either way fcmMessage stays null and the chat branch is tried instead.
        try {
            String payload = remoteMessage.getData().get("alert");
            fcmMessage = new Gson().fromJson(payload, FCMMessage.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Read whatever the parse outcome, but only consulted when fcmMessage is null.
        type = remoteMessage.getData().get("type");

        if (fcmMessage != null) {
            io.ellefen.util.logging.logging.Log.d(TAG, "From: " + remoteMessage.getFrom());
            io.ellefen.util.logging.logging.Log.e(TAG, "Thread main: onMessageReceived " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
            // Messages whose sender starts with "/topics/" are logged but not processed further.
            if (!remoteMessage.getFrom().startsWith("/topics/")) {
                try {
                    if ("event".equals(fcmMessage.getType())) {
                        HPSEvent hpsEvent = fcmMessage.getBody();
                        // The dislike check calls back synchronously. An event from a user I
                        // disliked is dropped, with no notification.
                        checkOutgoingDislike(hpsEvent, isSent -> { if (!isSent) interactor.onNewEventReceived(hpsEvent, event -> NotificationCenter.sendNotification(event)); });
                        io.ellefen.util.logging.logging.Log.e(TAG, "TYPE_EVENT : " + hpsEvent.getType());
                    } else {
                        io.ellefen.util.logging.logging.Log.e("EventInteractor", "not TYPE_EVENT");
                    }

                } catch (Exception ex) {
                    // Any exception from handling the event, including ones thrown on this thread
                    // by the interactor or notification code, is logged and swallowed.
                    io.ellefen.util.logging.logging.Log.e("EventInteractor", "GCMMessage is not GCMMessage type", ex);
                }
            }
        } else if (type != null) {

            try {
                // Missing keys yield nulls, which are passed unchanged into the intent extras.
                String u_id = remoteMessage.getData().get("u_id");
                String title = remoteMessage.getData().get("title");
                String chat_id = remoteMessage.getData().get("chat_id");
                sendChatNotification(u_id, title, chat_id);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void sendChatNotification(String u_id, String title, String chat_id) {

        // Chat pushes are dropped while the app is visible, and the message counter is not
        // incremented in that case.
        if (!AppLifecycleHandler.isApplicationVisible()) {

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.putExtra("ENTER_CHATS_FROM_NOTIFICATION", "MSG");
            notificationIntent.putExtra("CHANNEL_ID_INTENT_EXTRA", chat_id);
            notificationIntent.putExtra("CHAT_PARTNER_INTENT_EXTRA", u_id);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The same number serves as the request code here and, as a string, as the
            // notification id below, so a new chat push replaces the previous one and
            // cleaMessagesNotificationCount can cancel it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 82346822, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Context context = AndroidApplication.context;

            // The counter grows across pushes until cleared, so a third push since the last clear
            // shows 3 in the message text.
            int count = NotificationCenter.updateMessagesNotificationCount();
            NotificationCenter.showSystemNotification(context, context.getResources().getString(R.string.push_title),
                    context.getResources().getString(R.string.push_new_msg, count), "82346822", pendingIntent);

        }

    }

    /**
     * Scans the cached outgoing dislikes for the event's user id and calls back exactly once, on
     * the calling thread, with whether it was found. If reading the cache throws, the result is
     * false and the event is handled as not disliked.
     */
    public void checkOutgoingDislike(HPSEvent hpsEvent, Action1<Boolean> callback) {
        boolean exist = false;
        try {
            List<String> dislikes = HPSReactions.getCachedExcludes().getOutgoing().getDislikes();
            for (String dis : dislikes) {
                if (dis.equals(hpsEvent.getUserId()))
                    exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.call(exist);
    }

}
