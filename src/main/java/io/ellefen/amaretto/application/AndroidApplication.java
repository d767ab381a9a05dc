/*
 * Application entry point. onCreate stores the application as a static context, builds the
 * dependency component, configures SDKs, analytics and logging through ApplicationSettings, and
 * then registers a lifecycle handler.
 */
package io.ellefen.amaretto.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import io.ellefen.amaretto.di.ApplicationDependency;
import io.ellefen.amaretto.di.components.ApplicationComponent;

public class AndroidApplication extends MultiDexApplication {

    private ApplicationComponent applicationComponent;

    public static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run during the following steps can already read the static context.
        context = this;
        this.initializeInjector();
        ApplicationSettings.configure(this);
        registerActivityLifecycleCallbacks(new AppLifecycleHandler());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The super call must stay, because MultiDexApplication installs the secondary dex files
        // there.
        super.attachBaseContext(base);
    }

    private void initializeInjector() {
        this.applicationComponent = new ApplicationDependency().getApplicationComponent(this);
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

}
