package io.ellefen.sdk;

import android.os.Build;

import io.ellefen.network.adapter.NetworkAdapter;

/**
 * SDK-wide settings: the network adapter of the REST backend and the user agent it sends.
 */
public class HPSConfigs {

    private static NetworkAdapter adapter;
    private static String userAgentAppName;
    private static String userAgentAppVersion;

    static void initialize(NetworkAdapter networkAdapter) {
        adapter = networkAdapter;
    }

    public static void setUserAgentAppName(String name) {
        userAgentAppName = name;
    }

    public static void setUserAgentAppVersion(String version) {
        userAgentAppVersion = version;
    }

    public static String getUserAgent() {
        return userAgentAppName + "/" + userAgentAppVersion + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
