package com.wellevik.debug;

/**
 * Log categories. {@link Logger} decides per category whether a message is logged and under
 * which log tag.
 */
public enum Tag {
    GENERAL,
    CHANNELS,
    TAGS,
    SYNC,
    PUSH,
    LOCATION,
    NETWORK
}
