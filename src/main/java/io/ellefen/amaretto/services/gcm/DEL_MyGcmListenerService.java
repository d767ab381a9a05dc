/*
 * An empty Service: it does no work, and onBind returns null, so clients cannot bind to it.
 */
package io.ellefen.amaretto.services.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DEL_MyGcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
