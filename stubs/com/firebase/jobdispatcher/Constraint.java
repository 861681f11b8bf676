// Stand-in for com.firebase.jobdispatcher.Constraint of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * Conditions a job waits for.
 */
public final class Constraint {

    /* The job runs only with a network connection */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {}
}
