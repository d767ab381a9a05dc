/*
 * Shared base for activities. It reaches the component kept by the application, shows errors as a
 * long toast and has an empty initUI. The cast requires AndroidApplication to be the app's class.
 */
package io.ellefen.amaretto.ui._base;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.di.components.ApplicationComponent;

public abstract class BaseActivity extends AppCompatActivity {

    protected ApplicationComponent getAppComponent() {
        return ((AndroidApplication) getApplication()).getApplicationComponent();
    }

    public void initUI() {
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
