// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: the served 20.x pulls in
// AndroidX, which clashes with the support library. A plain Service; a host or test delivers a
// message by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
