package gr.valnedor.fluentdb;

import android.util.Log;

/**
 * The library's log. Nothing is logged until {@link DatabaseManager#enableLogs()} is called.
 */
public final class Logger {

    /** Set by DatabaseManager.enableLogs() and disableLogs() **/
    static volatile boolean sLogsEnabled;

    /**
     * Private constructor to prevent instantiation.
     */
    private Logger() {
        //-- Avoid instantiation.
    }

    public static void w(String tag, String message) {
        if (sLogsEnabled) {
            Log.w(tag, message);
        }
    }

    public static void log(String tag, String message, Throwable e) {
        if (sLogsEnabled) {
            Log.e(tag, message, e);
        }
    }

    /**
     * Logs the throwable with its own message as the message.
     */
    public static void log(String tag, Throwable e) {
        log(tag, (e != null) ? e.getMessage() : "", e);
    }
}
