// Stand-in for com.firebase.jobdispatcher.Trigger of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * Makes job triggers.
 */
public final class Trigger {

    private Trigger() {}

    /**
     * A job to run between windowStart and windowEnd seconds after it is scheduled; the stand-in
     * starts it at windowStart.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart);
    }
}
