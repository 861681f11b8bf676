// Stand-in for com.firebase.jobdispatcher.JobTrigger of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * When a job may run. The stand-in runs it at the start of its execution window.
 */
public class JobTrigger {

    /* Seconds after scheduling */
    final int mWindowStart;

    JobTrigger(int windowStart) {
        mWindowStart = windowStart;
    }
}
