// Stand-in for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * What a running job was scheduled with.
 */
public class JobParameters {

    private final String mTag;

    JobParameters(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
