/*
 * Login starts in onCreate, and onLogin routes by the response. On success the auth event is
 * recorded and navigator.loginSuccess runs; code 403 opens the ban screen; any other error shows
 * its description. A failure thrown by the stream is logged and its message shown instead.
 */
package io.ellefen.amaretto.ui.splash;

import android.os.Bundle;

import javax.inject.Inject;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.AmplitudeTracker;
import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.sdk.HPSAuth;
import io.ellefen.util.logging.logging.Log;

/**
 * The launcher: signs this install's user in (signing up a new one the first time), then goes on
 * to onboarding or main, or to the ban screen.
 */
public class SplashActivity extends BaseActivity {

    @Inject
    public Navigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialized before super.onCreate, ahead of the event that viewed records.
        AmplitudeTracker.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getAppComponent().inject(this);
        viewed();
        HPSAuth.login().subscribe(this::onLogin, this::onLoginError);
    }

    protected void viewed() {
        EventManager.get().splashViewed();
    }

    protected void signedIn() {
        EventManager.get().authDone();
        navigator.loginSuccess(this);
    }

    void onLogin(HPSResponse<HPSSelfUserResponse> response) {
        if (!response.isErrorHappened()) {
            signedIn();
        } else if (response.getError().getCode() == 403) {
            navigator.userIsBanned(this);
        } else {
            showError(response.getError().getDescription());
        }
    }

    void onLoginError(Throwable e) {
        Log.e(getClass().getSimpleName(), "login", e);
        showError(e.getMessage());
    }
}
