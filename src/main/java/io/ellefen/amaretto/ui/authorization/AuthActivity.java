package io.ellefen.amaretto.ui.authorization;

import android.os.Bundle;

import javax.inject.Inject;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.sdk.HPSAuth;
import io.ellefen.util.logging.logging.Log;

/**
 * Signs the user in again when the main screen found the session gone, then returns to it.
 */
public class AuthActivity extends BaseActivity {

    @Inject
    public Navigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getAppComponent().inject(this);
        EventManager.get().authViewed();
        HPSAuth.login().subscribe(this::onLogin, this::onLoginError);
    }

    void onLogin(HPSResponse<HPSSelfUserResponse> response) {
        if (!response.isErrorHappened()) {
            EventManager.get().loginDone();
            navigator.finish(this);
        } else if (response.getError().getCode() == 403) {
            navigator.userIsBanned(this);
        } else {
            showError(response.getError().getDescription());
        }
    }

    void onLoginError(Throwable e) {
        Log.e("AuthActivity", "login", e);
        showError(e.getMessage());
    }
}
