/*
 * Stand-in for OneSignal's SDK (com.onesignal:OneSignal). The served 3.6.4 cannot start here: its
 * init needs Google Play services' GoogleApiClient and push registration (play-services-gcm),
 * which no registry serves. This keeps the builder calls the app makes; it registers no device
 * and shows no notification.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    static Builder settings;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        boolean promptLocation;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        NotificationReceivedHandler receivedHandler;

        public Builder autoPromptLocation(boolean enable) {
            promptLocation = enable;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            settings = this;
        }
    }
}
