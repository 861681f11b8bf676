// Stand-in for com.google.android.gms.tasks.Task of Google Play services.
package com.google.android.gms.tasks;

/**
 * A finished operation and its result.
 */
public class Task<TResult> {

    final TResult mResult;

    Task(TResult result) {
        mResult = result;
    }
}
