package com.parse;

/**
 * Parse keeps its setup for the whole process, while each Robolectric test creates the app again:
 * this lets the next test's app set Parse up anew.
 */
public class ParseReset {

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
