// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * Builds jobs and hands them to its driver.
 */
public class FirebaseJobDispatcher {

    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        mDriver.schedule(job);
    }

    public void cancelAll() {
        mDriver.cancelAll();
    }
}
