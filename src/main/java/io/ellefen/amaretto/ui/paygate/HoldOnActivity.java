/*
 * Shows a hold-on screen; both click handlers email logs with their own reason, close the screen,
 * store HOLD_ON_REQ_SENT as true and record which option was tapped.
 */
package io.ellefen.amaretto.ui.paygate;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.AmplitudeTracker;
import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.util.logging.logging.LogUtils;
import io.ellefen.util.storage.HPSStorage;

public class HoldOnActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The tracker is set up before super.onCreate and before holdOnViewed is recorded below.
        AmplitudeTracker.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_hold_on);
        ButterKnife.bind(this, this);
        EventManager.get().holdOnViewed();
    }

    public void onWantClick(View view) {
        LogUtils.sendLogs(this, LogUtils.EMAIL_REASON.WANT_HOLD_ON);
        // finish does not end the method, so the flag and the event below are still written.
        finish();
        HPSStorage.saveBoolean("HOLD_ON_REQ_SENT",true);
        EventManager.get().holdOnTapped("want");
    }

    public void onWhatClick(View view) {
        LogUtils.sendLogs(this, LogUtils.EMAIL_REASON.WHAT_TO_DO_HOLD_ON);
        finish();
        HPSStorage.saveBoolean("HOLD_ON_REQ_SENT",true);
        EventManager.get().holdOnTapped("?");
    }


}
