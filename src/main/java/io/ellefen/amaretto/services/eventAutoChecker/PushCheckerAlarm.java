package io.ellefen.amaretto.services.eventAutoChecker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

/**
 * Sets the repeating alarm whose broadcast runs PushCheckerAction, so events are fetched without a
 * push. PushCheckerAction takes its dependencies from the running app when it is built, so it is
 * registered with the application here rather than built by the system from the manifest.
 * Setting the alarm again replaces the earlier one, since the pending intent is the same.
 */
public class PushCheckerAlarm {

    public static final String ACTION_CHECK = "gay.dating.keyhole.CHECK_PUSHES";

    private static Context registeredWith;

    public static void set(Context context) {
        Context app = context.getApplicationContext();
        if (registeredWith != app) {
            registeredWith = app;
            IntentFilter filter = new IntentFilter(ACTION_CHECK);
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(new PushCheckerAction(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(new PushCheckerAction(), filter);
            }
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0,
                new Intent(ACTION_CHECK).setPackage(app.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
