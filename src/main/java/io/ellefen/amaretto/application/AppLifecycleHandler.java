/*
 * Tracks whether the app is visible by counting activities between onActivityStarted and
 * onActivityStopped; the other callbacks do nothing.
 */
package io.ellefen.amaretto.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities, so the app knows whether any of its screens is visible.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so the count spans all activities. When activity B starts before A stops, the count
     * goes 1, 2, then back to 1, and the app stays visible throughout.
     */
    private static int started;

    public static boolean isApplicationVisible() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
