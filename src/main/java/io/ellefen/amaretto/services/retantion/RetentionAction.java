/*
 * A BroadcastReceiver that ignores every broadcast it receives; the component can still inject
 * into it.
 */
package io.ellefen.amaretto.services.retantion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RetentionAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
