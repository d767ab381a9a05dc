package io.ellefen.amaretto.ui.authorization;

import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.ui.splash.SplashActivity;

/**
 * Signs the user in again when the main screen found the session gone, then returns to it.
 */
public class AuthActivity extends SplashActivity {

    @Override
    protected void viewed() {
        EventManager.get().authViewed();
    }

    @Override
    protected void signedIn() {
        EventManager.get().loginDone();
        navigator.finish(this);
    }
}
