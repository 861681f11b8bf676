/*
 * Filters Android log output by category. Each public log method asks isAllowed whether the tag's
 * category may print, and only then passes the text to android.util.Log under the name from
 * getTagName. Permission combines one runtime switch, sLogsEnabled, which enableLogs and
 * disableLogs set and which starts false, with compile-time flags per category. Categories
 * cascade: channels, sync, push and location also print when general is allowed, and general
 * prints when full debug is allowed, but network and database follow only their own flags.
 */
package com.wellevik.debug;

import android.util.Log;

/**
 * Gate keeper for logging messages. It can help to manage log messages.
 * By default, all logs are disabled.
 */
public class Logger {
    /**
     * Global switch shared by every check. It starts false, so nothing is logged until enableLogs
     * runs.
     */
    private static boolean sLogsEnabled;

    /**
     * Compile-time category flags, each effective only while sLogsEnabled is true. With these
     * values, enabling logs lets GENERAL, CHANNELS, SYNC, PUSH and LOCATION print, while NETWORK
     * stays silent.
     */
    private static final boolean DEBUG_FULL = false;
    private static final boolean DEBUG_GENERAL = true;
    private static final boolean DEBUG_CHANNELS = true;
    private static final boolean DEBUG_SYNC = true;
    private static final boolean DEBUG_PUSH = true;
    private static final boolean DEBUG_LOCATION = true;
    private static final boolean DEBUG_NETWORK = false;
    private static final boolean DEBUG_DATABASE = false;

    /**
     * Tag names are the base plus a suffix; for example, SYNC logs under "WelleVik/SyncManager".
     */
    private static final String TAG_BASE = "WelleVik";
    private static final String TAG_CHANNELS = TAG_BASE + "/ChannelManager";
    private static final String TAG_SYNC = TAG_BASE + "/SyncManager";
    private static final String TAG_PUSH = TAG_BASE + "/PushManager";
    private static final String TAG_LOCATION = TAG_BASE + "/LocationManager";
    private static final String TAG_NETWORK = TAG_BASE + "/NetworkManager";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void enableLogs() {
        sLogsEnabled = true;
    }

    public static void disableLogs() {
        sLogsEnabled = false;
    }


    public static void d(Tag tag, String message) {
        if (isAllowed(tag)) {
            Log.d(getTagName(tag), message);
        }
    }


    public static void e(Tag tag, String message) {
        if (isAllowed(tag)) {
            Log.e(getTagName(tag), message);
        }
    }

    public static void w(Tag tag, String message) {
        if (isAllowed(tag)) {
            Log.w(getTagName(tag), message);
        }
    }


    public static void i(Tag tag, String message) {
        if (isAllowed(tag)) {
            Log.i(getTagName(tag), message);
        }
    }

    public static void v(Tag tag, String message) {
        if (isAllowed(tag)) {
            Log.v(getTagName(tag), message);
        }
    }

    /**
     * A null throwable gives an empty message, and the null is still handed to Log.e.
     */
    public static void log(Tag tag, Throwable e) {
        log(tag, (e != null) ? e.getMessage() : "", e);
    }

    /**
     * Goes to Log.e with the stack trace whatever the tag, but is still gated by the tag's
     * category.
     */
    public static void log(Tag tag, String message, Throwable e) {
        if (isAllowed(tag)) {
            Log.e(getTagName(tag), message, e);
        }
    }

    /**
     * Needs both the switch and DEBUG_FULL; it is the root that general falls back to.
     */
    public static boolean isDebugFullAllowed() {
        if (sLogsEnabled) {
            return DEBUG_FULL;
        }

        return false;
    }

    public static boolean isDebugGeneralAllowed() {
        // With logs enabled, DEBUG_GENERAL makes this true. With logs disabled, both parts are
        // false.
        return (DEBUG_GENERAL && sLogsEnabled) || isDebugFullAllowed();
    }

    public static boolean isDebugChannelsAllowed() {
        // Own flag, else fall back to general. Clearing DEBUG_CHANNELS alone would not silence
        // CHANNELS while DEBUG_GENERAL is true; the next three checks work the same way.
        return (DEBUG_CHANNELS && sLogsEnabled) || isDebugGeneralAllowed();
    }

    public static boolean isDebugSyncAllowed() {
        return (DEBUG_SYNC && sLogsEnabled) || isDebugGeneralAllowed();
    }

    public static boolean isDebugPushAllowed() {
        return (DEBUG_PUSH && sLogsEnabled) || isDebugGeneralAllowed();
    }

    public static boolean isDebugLocationAllowed() {
        return (DEBUG_LOCATION && sLogsEnabled) || isDebugGeneralAllowed();
    }

    /**
     * No fallback to general here. isAllowed never calls this method.
     */
    public static boolean isDebugDatabaseAllowed() {
        if (sLogsEnabled) {
            return DEBUG_DATABASE;
        }

        return false;
    }

    public static boolean isDebugNetworkAllowed() {
        if (sLogsEnabled) {
            return DEBUG_NETWORK;
        }

        return false;
    }

    /**
     * Any tag not listed falls through to false, so a new tag logs nothing until a case is added.
     * A null tag makes the switch throw NullPointerException.
     */
    private static boolean isAllowed(Tag tag) {
        boolean isAllowed;

        switch (tag) {
            case GENERAL:
                isAllowed = isDebugGeneralAllowed();
                break;

            case CHANNELS:
                isAllowed = isDebugChannelsAllowed();
                break;

            case SYNC:
                isAllowed = isDebugSyncAllowed();
                break;

            case PUSH:
                isAllowed = isDebugPushAllowed();
                break;

            case LOCATION:
                isAllowed = isDebugLocationAllowed();
                break;

            case NETWORK:
                isAllowed = isDebugNetworkAllowed();
                break;

            default:
                isAllowed = false;
        }

        return isAllowed;
    }

    /**
     * Unlisted tags log under the bare base name, the same as GENERAL.
     */
    private static String getTagName(Tag tag) {
        String tagName;

        switch (tag) {
            case GENERAL:
                tagName = TAG_BASE;
                break;

            case CHANNELS:
                tagName = TAG_CHANNELS;
                break;

            case SYNC:
                tagName = TAG_SYNC;
                break;

            case PUSH:
                tagName = TAG_PUSH;
                break;

            case LOCATION:
                tagName = TAG_LOCATION;
                break;

            case NETWORK:
                tagName = TAG_NETWORK;
                break;

            default:
                tagName = TAG_BASE;
        }

        return tagName;
    }
}
