// Stand-in for com.firebase.jobdispatcher.RetryStrategy of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * How a failed job is asked for again: after the initial backoff, doubled on each further retry
 * up to the maximum backoff (seconds).
 */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    final int mInitialBackoff;
    final int mMaximumBackoff;

    RetryStrategy(int initialBackoff, int maximumBackoff) {
        mInitialBackoff = initialBackoff;
        mMaximumBackoff = maximumBackoff;
    }
}
