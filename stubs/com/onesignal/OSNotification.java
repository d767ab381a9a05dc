/*
 * Stand-in for OneSignal's OSNotification (see OneSignal.java for why OneSignal is a stand-in).
 */
package com.onesignal;

public class OSNotification {
}
