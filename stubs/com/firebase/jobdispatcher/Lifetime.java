// Stand-in for com.firebase.jobdispatcher.Lifetime of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * How long a scheduled job is kept.
 */
public final class Lifetime {

    /* The job survives reboots */
    public static final int FOREVER = 2;

    private Lifetime() {}
}
