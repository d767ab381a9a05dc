/*
 * Shows the disclaimer layout. Pressing back instead of accept leaves the default cancelled
 * result.
 */
package io.ellefen.amaretto.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.ui._base.BaseActivity;

/**
 * The content rules. Accepting them answers the caller's request with RESULT_OK.
 */
public class DisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        findViewById(R.id.acceptBtn).setOnClickListener(this::onAcceptClicked);
    }

    /**
     * Bound by method reference in onCreate. The clicked view is not used.
     */
    void onAcceptClicked(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
