package io.ellefen.amaretto.ui.paygate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.logging.logging.LogUtils;
import io.ellefen.util.storage.HPSStorage;

import javax.inject.Inject;

/**
 * The membership offer, started by Navigator.showPayGate for request 10501. No billing API exists,
 * so nothing can be bought here: the screen always answers RESULT_CANCELED and the user stays a
 * non-member. It offers customer care by mail and, until that request was sent, the hold-on
 * screen. While it is shown, Navigator.showPayGate opens no second one.
 */
public class PayGateActivity extends BaseActivity {

    @Inject
    public Navigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paygate);
        getAppComponent().inject(this);
        navigator.payGateActive = true;
        setResult(RESULT_CANCELED);
        if (HPSStorage.getBoolean("HOLD_ON_REQ_SENT", false)) {
            findViewById(R.id.paygateHoldOn).setVisibility(View.GONE);
        }
        EventManager.get().paygateViewed(getIntent().getStringExtra("PAYGATE_SOURCE_EXTRA"), false,
                String.valueOf(HPSCurrentUser.getCurrentUser().getExpGroup()), null);
    }

    @Override
    protected void onDestroy() {
        navigator.payGateActive = false;
        super.onDestroy();
    }

    public void onCustomerCareClick(View view) {
        LogUtils.sendLogs(this, LogUtils.EMAIL_REASON.PAYGATE);
    }

    public void onHoldOnClick(View view) {
        startActivity(new Intent(this, HoldOnActivity.class));
    }

    public void onCloseClick(View view) {
        finish();
    }
}
