/*
 * Sets up the app's libraries at startup from string resources: logging, the ELLEFEN SDK and its
 * flags, user-agent details, Google Analytics, and the analytics listeners that EventManager sends
 * events to. configure is called from AndroidApplication.onCreate. Its order matters, since the
 * tracker must exist and the listeners must be registered before any event is sent.
 */
package io.ellefen.amaretto.application;

import android.app.Application;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.AmplitudeTracker;
import io.ellefen.amaretto.analytics.EventListenerHolder;
import io.ellefen.amaretto.analytics.GoogleAnalyticsTracker;
import io.ellefen.amaretto.util.KeyToolUtil;
import io.ellefen.sdk.HPSConfigs;
import io.ellefen.sdk.ELLEFEN;
import io.ellefen.util.DeviceUtil;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.logging.logging.LogUtils;
import io.ellefen.util.logging.logging.UtilConfig;

/**
 * All application settings (app name, logging level, app keys, app metrics, etc)
 */
public class ApplicationSettings {

    public static void configure(Application application) {
        UtilConfig.initLogging(application, false);
        // Both flags are set before ELLEFEN.initialize. Any resource value other than "1" means
        // false.
        ELLEFEN.FULL_FIREBASE = application.getResources().getString(R.string.full_firebase).equals("1");
        ELLEFEN.GAY_APP = application.getResources().getString(R.string.is_gay_app).equals("1");


        ELLEFEN.initialize(
                application.getResources().getString(R.string.api_key),
                application.getResources().getString(io.privivex.R.string.app_name),
                application,
                getApiType(application),
                application.getResources().getString(R.string.app_img_storage),
                application.getResources().getString(R.string.parse_app_id),
                application.getResources().getString(R.string.parse_client_key),
                application.getResources().getString(R.string.cloud_version),
                application.getResources().getString(R.string.pubnub_pub_key),
                application.getResources().getString(R.string.pubnub_sub_key)
        );

        HPSConfigs.setUserAgentAppName(application.getResources().getString(io.privivex.R.string.app_name));
        // The same version string is repeated on the next line, and both must change together.
        HPSConfigs.setUserAgentAppVersion("1.4.5");
        LogUtils.pppVersion = "1.4.5";
        // Runs before the listeners are registered, so the tracker exists by the time any event
        // reaches GoogleAnalyticsTracker.send.
        GoogleAnalyticsTracker.init(application);

        initEventListeners();

        DeviceUtil.DEBUG = false;

        // These two lines only log values; nothing else in configure reads them.
        Log.d(ApplicationSettings.class.getSimpleName(), "Google - KeyToolUtil: " + KeyToolUtil.getPackageName(application)+ " : " + KeyToolUtil.getCertificateSHA1Fingerprint(application));

        Log.d(ApplicationSettings.class.getSimpleName(), "Facebook - KeyToolUtil: " + KeyToolUtil.getFacebookKeyHash(application));
    }

    /**
     * Adds one AmplitudeTracker and one GoogleAnalyticsTracker to EventListenerHolder. The
     * Amplitude client itself is set up by AmplitudeTracker.init, which needs an Activity and is
     * not called here.
     */
    private static void initEventListeners(){
        EventListenerHolder.registerListener(new AmplitudeTracker());
        EventListenerHolder.registerListener(new GoogleAnalyticsTracker());
    }

    /**
     * Only the exact value "hps_cloud" selects HPSCloud. Every other value, including a different
     * letter case, falls back to GiftSpott.
     */
    private static ELLEFEN.ApiType getApiType(Application application){
        ELLEFEN.ApiType type;
        String apiType = application.getResources().getString(R.string.api_type);
        switch (apiType){
            case "hps_cloud": type = ELLEFEN.ApiType.HPSCloud;
                break;
            default: type = ELLEFEN.ApiType.GiftSpott;
                break;

        }
        return type;
    }
}
