/*
 * Turns each log call into a console line and a line appended to the file that UtilConfig sets up.
 * All public methods funnel into one synchronized write, so lines from different threads never
 * interleave in the file.
 */
package io.ellefen.util.logging.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each line to the log file that LogUtils attaches to mails, and to the console when
 * logging was set up for debugging (errors and warnings always).
 */
public class Log {

    public static void d(String tag, String msg) {
        write("D", tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        write("D", tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        write("I", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write("W", tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write("E", tag, msg, tr);
    }

    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        if (UtilConfig.debug || "E".equals(level) || "W".equals(level)) {
            android.util.Log.println("E".equals(level) ? android.util.Log.ERROR : android.util.Log.INFO, tag,
                    msg + (tr == null ? "" : "\n" + android.util.Log.getStackTraceString(tr)));
        }
        // Until initLogging sets a file, lines go only to the console.
        if (UtilConfig.logFile == null) return;
        try (FileWriter out = new FileWriter(UtilConfig.logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Each file line holds time, level/tag, message and the throwable's toString. The full
            // stack trace appears only on the console.
            out.write(time + " " + level + "/" + tag + ": " + msg + (tr == null ? "" : " " + tr) + "\n");
        } catch (IOException ignored) {
        }
    }
}
