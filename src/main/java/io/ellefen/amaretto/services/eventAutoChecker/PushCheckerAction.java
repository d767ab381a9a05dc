/*
 * Broadcast receiver that, on each broadcast, asks the injected event interactor to synchronize
 * and ignores each event it reports back. The constructor fills eventInteractor through the
 * application component, so the field is set before any broadcast can reach onReceive, which goes
 * through getPushes to the thread body.
 */
package io.ellefen.amaretto.services.eventAutoChecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.di.components.ApplicationComponent;
import io.ellefen.kit.businesslogic.interactors.EventInteractor;
import io.ellefen.util.logging.logging.Log;

import javax.inject.Inject;

public class PushCheckerAction extends BroadcastReceiver {

    @Inject
    EventInteractor eventInteractor;

    Thread thread = new Thread(){
        public void run(){
            Log.d("PushCheckerAlarm", "Thread - PushCheckerAlarm");
            // The callback is empty, so synchronized events are not acted on here.
            eventInteractor.synchronize(event -> {});
        }
    };

    public PushCheckerAction() {
        super();
        // getAppComponent dereferences the static AndroidApplication.context, so the receiver can
        // only be built once that field is set.
        getAppComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getPushes();
    }

    // Runs the synchronization on the calling thread rather than starting a new one
    private void getPushes() {
        thread.run();
    }

    protected ApplicationComponent getAppComponent() {
        return ((AndroidApplication) AndroidApplication.context.getApplicationContext()).getApplicationComponent();
    }
}
