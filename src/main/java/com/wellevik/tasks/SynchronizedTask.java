/*
 * Wraps a task's run in an optional lock. When a lock is set, onBeforeExecute() takes it and
 * onAfterExecute() releases it. Without a lock, both hooks do nothing.
 */
package com.wellevik.tasks;

import java.util.concurrent.locks.ReentrantLock;

public abstract class SynchronizedTask<T> extends BaseTask<T> {

    private ReentrantLock mLock;


    public <I extends BaseTask> I withLock(ReentrantLock lock) {
        mLock = lock;
        return (I) this;
    }

    @Override
    protected void onBeforeExecute() {
        if (mLock != null) {
            mLock.lock();
        }
    }

    @Override
    protected void onAfterExecute(State executionState) {
        if (mLock != null) {
            mLock.unlock();
        }
    }
}
