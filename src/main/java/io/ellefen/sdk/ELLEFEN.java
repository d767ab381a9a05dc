/*
 * Sets up the SDK once at app start. It prepares local storage, picks a backend by ApiType, builds
 * the matching APIHelper and hands it to every facade class, then starts the Firebase helpers used
 * by both backends. The facade classes keep that helper in static fields, so initialize must run
 * before any of their calls. Shared settings live in public static fields that other classes read,
 * such as FULL_FIREBASE in HPSCurrentUser.
 */
package io.ellefen.sdk;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseObject;

import io.ellefen.network.adapter.NetworkAdapter;
import io.ellefen.network.adapter.RetrofitAdapter;
import io.ellefen.network.managers.AuthCredentials;
import io.ellefen.sdk.helpers.APIHelper;
import io.ellefen.sdk.helpers.GiftSpottAPIHelper;
import io.ellefen.sdk.helpers.HPSCloudAPIHelper;
import io.ellefen.sdk.helpers.hpscloud.firebase.FeatureToggles;
import io.ellefen.sdk.helpers.hpscloud.firebase.GeoFireSynchronizator;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.parse.PRSAbuse;
import io.ellefen.util.storage.HPSStorage;

public class ELLEFEN {

    public static String APP_NAME;
    public static boolean LEGACY_SUPPORT = false;
    /**
     * Read by HPSCurrentUser.isMemberBehaviour: a free-access expiry time only counts while this
     * is true.
     */
    public static boolean FULL_FIREBASE = false;
    public static boolean GAY_APP = false;
    /**
     * Null until initialize has finished; this field and featureToggles are created at its end for
     * either backend.
     */
    public static GeoFireSynchronizator geoFireSynchronizator;
    public static FeatureToggles featureToggles;

    public enum ApiType {
        GiftSpott, HPSCloud
    }

    public static void initialize(String token, String appName, Context context, ApiType apiType, String firebaseStorage, String applicationId, String clientKey, String cloudApiVersion, String publishKey, String subscribeKey) {

        // Storage comes first because the facades read cached user data and settings from
        // HPSStorage.
        HPSStorage.initialize(token, context);

        APP_NAME = appName;

        // A null apiType throws NullPointerException here, after storage and APP_NAME have already
        // been set.
        switch (apiType) {
            case GiftSpott: {
                NetworkAdapter adapter = new RetrofitAdapter(token);
                APIHelper helper = new GiftSpottAPIHelper(adapter, new AuthCredentials());
                initialize(context, helper, publishKey, subscribeKey);
                break;
            }
            case HPSCloud:
                try {
                    Parse.initialize(new Parse.Configuration.Builder(context)
                            .applicationId(applicationId)
                            .clientKey(clientKey)
                            .server("https://parseapi.back4app.com/")
                            .build());
                    ParseObject.registerSubclass(PRSAbuse.class);
                    Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
                    APIHelper helper = new HPSCloudAPIHelper(context, token);
                    initialize(context, helper, publishKey, subscribeKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ContentValues", "Error: ParsePlugins is already initialized");
                }
                // Runs on the HPSCloud path only, even when the try block above failed.
                init(context);
                break;
        }

        HPSFirebase.getInstance().init(firebaseStorage, token, cloudApiVersion);
        geoFireSynchronizator = new GeoFireSynchronizator(context);
        featureToggles = new FeatureToggles(context);

    }

    public static void initialize(Context context, APIHelper helper, String publishKey, String subscribeKey) {
        // HPSConfigs receives only the network adapter, and HPSCommunication also gets the publish
        // and subscribe keys; the other facades share the one helper.
        HPSConfigs.initialize(helper.getAdapter());
        HPSAuth.initialize(helper);
        HPSCurrentUser.initialize(context, helper);
        HPSMedia.initialize(helper);
        HPSUsers.initialize(helper);
        HPSReactions.initialize(helper);
        HPSCommunication.initialize(helper, publishKey, subscribeKey);
        HPSEvents.initialize(helper);
        HPSPurchases.initialize(helper);
    }

    public static void init(Context ctx) {
        // Location prompting is off, notifications are not shown while the app is in focus, and
        // received notifications are ignored by the empty handler.
        OneSignal.startInit(ctx)
                .autoPromptLocation(false)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                    }
                })
                .init();
    }

}
