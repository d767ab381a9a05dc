package io.ellefen.util.logging.logging;

import android.content.Context;

import java.io.File;

/**
 * Logging setup: where Log keeps its lines, and whether they also go to the console.
 */
public class UtilConfig {

    static File logFile;
    static boolean debug;

    public static void initLogging(Context context, boolean debug) {
        UtilConfig.debug = debug;
        logFile = new File(context.getFilesDir(), "logs.txt");
    }
}
