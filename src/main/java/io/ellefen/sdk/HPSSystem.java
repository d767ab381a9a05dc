/*
 * Converts between device time and server time using the offset stored under SERVER_TIME_DIFF.
 * Example: with an offset of 2000 ms and a device clock of 1000, getServerTime gives 3000 and
 * getLocalTime(3000) gives 1000 again.
 */
package io.ellefen.sdk;

import io.ellefen.util.storage.HPSStorage;

public class HPSSystem {

    public static long getServerTime() {
        return System.currentTimeMillis() + HPSStorage.getLong("SERVER_TIME_DIFF");
    }

    public static long getLocalTime(long serverTime) {
        return serverTime - HPSStorage.getLong("SERVER_TIME_DIFF");
    }

}
