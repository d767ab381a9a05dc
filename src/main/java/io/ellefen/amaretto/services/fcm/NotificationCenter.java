/*
 * Static helpers that build and post system notifications for likes, matches and chat messages,
 * keeping a per-kind unread counter in HPSStorage. sendNotification picks the kind from the event
 * type and, only while the app is not visible, bumps that kind's counter, posts a notification
 * whose text includes the count and records an analytics event. Each kind pairs a fixed numeric
 * string used as the notification id with the same number as the PendingIntent request code. Its
 * clear method resets the counter and cancels that id, so a new notification of a kind replaces
 * the previous one until cleared.
 */
package io.ellefen.amaretto.services.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.application.AppLifecycleHandler;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.model.hps.HPSEvent;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

public class NotificationCenter {

    public static void sendNotification(HPSEvent hpsEvent) {
        Intent notificationIntent = new Intent(AndroidApplication.context, MainActivity.class);
        // The event type ("LIKE" or "MATCH") travels in the same extra that the chat push sets to
        // "MSG".
        notificationIntent.putExtra("ENTER_CHATS_FROM_NOTIFICATION", hpsEvent.getType());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Context ctx = AndroidApplication.context;

        // Types other than LIKE and MATCH are only logged; a null type throws NullPointerException
        // from the string switch.
        switch (hpsEvent.getType()) {

            case "LIKE": {
                if (!AppLifecycleHandler.isApplicationVisible()) {
                    int count = updateLikesNotificationCount();
                    showSystemNotification(ctx,
                            ctx.getResources().getString(R.string.push_title),
                            ctx.getResources().getString(R.string.push_new_likes, count),
                            "434320467", PendingIntent.getActivity(ctx, 434320467, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                    // Analytics are recorded only when a system notification was actually shown.
                    EventManager.get().pushGot("LIKE");
                }
            }
            break;

            case "MATCH": {
                if (!AppLifecycleHandler.isApplicationVisible()) {

                    int count = updateMatchNotificationCount();
                    showSystemNotification(ctx,
                            ctx.getResources().getString(R.string.push_title),
                            ctx.getResources().getString(R.string.push_new_match, count),
                            "194320467", PendingIntent.getActivity(ctx, 194320467, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                    EventManager.get().pushGot("MATCH");
                }
            }
            break;

            default: {
                Log.e("NotificationCenter", "unknown TYPE_EVENT");
            }break;
        }

    }

    public static void showSystemNotification(Context ctx, String title, String msg, String notificationId, PendingIntent pendingIntent) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        // Both branches set the same small icon; only Lollipop and newer also get the accent
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notify_small);
            builder.setColor(ctx.getResources().getColor(R.color.colorNotification));
        } else {
            builder.setSmallIcon(R.mipmap.notify_small);
        }

        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        // The pattern alternates wait and vibrate durations in milliseconds, starting with a 500
        // ms delay.
        builder.setVibrate(new long[]{500, 500, 500});
        builder.setSound(soundUri);

        // A null PendingIntent leaves the notification without a tap action.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        try {
            PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            // Briefly wake the screen and CPU so the notification is noticed
            if (!isScreenOn) {
                // Both locks are acquired with a 10-second timeout and are released automatically
                // when it expires; ON_AFTER_RELEASE keeps the screen lit briefly after that.
                PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                wl_cpu.acquire(10000);
            }

            // The id string must parse as an int; a non-numeric id is caught and logged, and no
            // notification is posted.
            int id = Integer.parseInt(notificationId);
            notifManager.notify(id, builder.build());
        } catch (NumberFormatException ex) {
            Log.e("NotificationCenter", "showSystemNotification", ex);
        }
    }

    /**
     * Unlike showSystemNotification, a non-numeric id here throws NumberFormatException to the
     * caller.
     */
    public static void clearNotification(Context ctx, String notificationId) {
        NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(Integer.parseInt(notificationId));
    }

    public static int updateLikesNotificationCount() {
        // An absent key counts as 0, so the first call stores and returns 1 and the next returns
        // 2; the value goes back to 0 only through clearLikesNotificationCount.
        int count = HPSStorage.getInt("LIKES_NOTIFICATION_COUNT", 0) + 1;
        HPSStorage.saveInteger("LIKES_NOTIFICATION_COUNT", count);
        return count;
    }

    /**
     * Resets the counter before cancelling, so the next like notification starts again at 1.
     */
    public static void clearLikesNotificationCount(Context ctx) {
        HPSStorage.saveInteger("LIKES_NOTIFICATION_COUNT", 0);
        clearNotification(ctx, "434320467");
    }

    public static int updateMatchNotificationCount() {
        // Same scheme as likes, under its own storage key and reset by
        // clearMatchNotificationCount.
        int count = HPSStorage.getInt("MATCH_NOTIFICATION_COUNT", 0) + 1;
        HPSStorage.saveInteger("MATCH_NOTIFICATION_COUNT", count);
        return count;
    }

    public static void clearMatchNotificationCount(Context ctx) {
        HPSStorage.saveInteger("MATCH_NOTIFICATION_COUNT", 0);
        clearNotification(ctx, "194320467");
    }

    public static int updateMessagesNotificationCount() {
        // Same scheme again, used by the chat push path and reset by
        // cleaMessagesNotificationCount.
        int count = HPSStorage.getInt("MESSAGES_NOTIFICATION_COUNT", 0) + 1;
        HPSStorage.saveInteger("MESSAGES_NOTIFICATION_COUNT", count);
        return count;
    }

    /**
     * Cancels the id that sendChatNotification in the messaging service posts under.
     */
    public static void cleaMessagesNotificationCount(Context ctx) {
        HPSStorage.saveInteger("MESSAGES_NOTIFICATION_COUNT", 0);
        clearNotification(ctx, "82346822");
    }

}
