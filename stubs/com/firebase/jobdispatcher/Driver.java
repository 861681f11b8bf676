// Stand-in for com.firebase.jobdispatcher.Driver of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * The scheduler behind a FirebaseJobDispatcher.
 */
public interface Driver {

    void schedule(Job job);

    void cancelAll();
}
