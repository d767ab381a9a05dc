/*
 * Shows an error screen: onCreate sets the layout, injects dependencies, hands the screen to its
 * presenter, binds the views and then wires them in initUI. The message shown comes from the
 * launching intent, the appeal button sends logs, and the rules button opens a disclaimer through
 * the injected navigator.
 */
package io.ellefen.amaretto.ui.error;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.Bind;
import butterknife.ButterKnife;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.logging.logging.LogUtils;

public class ErrorActivity extends BaseActivity implements ErrorView {

    @Inject
    public Navigator navigator;
    @Inject
    protected ErrorPresenter presenter;

    @Bind(R.id.appealBtn)
    TextView appealBtn;

    @Bind(R.id.titleTarget)
    TextView errorText;

    @Bind(R.id.contentRules)
    TextView contentRules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        // Injection must come before setView, since presenter and navigator stay null until it
        // runs.
        getAppComponent().inject(this);
        presenter.setView(this);
        // Binding after setContentView lets the id lookups find the inflated views, which initUI
        // then uses.
        ButterKnife.bind(this);
        initUI();
    }

    @Override
    public void initUI() {
        // A missing extra yields null here.
        String text = getIntent().getStringExtra("ERROR_TEXT");
        errorText.setText(text);

        appealBtn.setOnClickListener(this::onAppealClicked);
        contentRules.setOnClickListener(this::onContentRulesClicked);
    }

    void onAppealClicked(View view) {
       appeal();
    }

    void onContentRulesClicked(View view) {
       showDisclaimer(555);
    }

    @Override
    public void appeal() {
        try {
            // Any exception from sending the logs is caught and logged, so a failed send does not
            // escape the click handler.
            LogUtils.sendLogs(this, LogUtils.EMAIL_REASON.APPEAL);
        } catch (Exception e) {
            Log.e("ErrorActivity", "appeal", e);
        }
    }

    @Override
    public void showDisclaimer(int code) {
        Log.d("ErrorActivity","SHOW!");
        navigator.showDisclaimer(this, code);
    }
}
