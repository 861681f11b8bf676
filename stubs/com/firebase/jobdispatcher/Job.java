// Stand-in for com.firebase.jobdispatcher.Job of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

/**
 * A job for a JobService. The stand-in keeps what its driver acts on: the service, the tag, the
 * start of the execution window and the retry strategy. Recurrence, lifetime, replacement and
 * constraints are taken and not modelled.
 */
public class Job {

    private final Class<? extends JobService> mService;
    private final String mTag;
    private final JobTrigger mTrigger;
    private final RetryStrategy mRetryStrategy;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mTrigger = builder.mTrigger;
        mRetryStrategy = builder.mRetryStrategy;
    }

    Class<? extends JobService> getService() {
        return mService;
    }

    String getTag() {
        return mTag;
    }

    JobTrigger getTrigger() {
        return mTrigger;
    }

    RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    public static class Builder {

        private Class<? extends JobService> mService;
        private String mTag;
        private JobTrigger mTrigger = Trigger.executionWindow(0, 0);
        private RetryStrategy mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {}

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
