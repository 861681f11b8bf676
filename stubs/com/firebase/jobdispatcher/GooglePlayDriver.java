// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver of Firebase JobDispatcher, and for the
// Google Play services scheduler behind it.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs a job by starting its service with an Intent carrying the tag and the retry backoff, at the
 * start of the job's window. Delayed starts (windows and retries) wait on the main looper until
 * cancelAll drops them.
 */
public class GooglePlayDriver implements Driver {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_BACKOFF = "com.firebase.jobdispatcher.BACKOFF";
    static final String EXTRA_MAXIMUM_BACKOFF = "com.firebase.jobdispatcher.MAXIMUM_BACKOFF";

    /* Delayed starts of this app's jobs */
    private static final Handler sPendingStarts = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final Set<Class<? extends JobService>> mServices =
            Collections.synchronizedSet(new HashSet<Class<? extends JobService>>());

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void schedule(Job job) {
        mServices.add(job.getService());

        Intent intent = new Intent(mContext, job.getService())
                .putExtra(EXTRA_TAG, job.getTag())
                .putExtra(EXTRA_BACKOFF, job.getRetryStrategy().mInitialBackoff)
                .putExtra(EXTRA_MAXIMUM_BACKOFF, job.getRetryStrategy().mMaximumBackoff);
        start(mContext, intent, job.getTrigger().mWindowStart);
    }

    /**
     * Drops every pending start and stops the services this driver scheduled.
     */
    @Override
    public void cancelAll() {
        sPendingStarts.removeCallbacksAndMessages(null);

        synchronized (mServices) {
            for (Class<? extends JobService> service : mServices)
                mContext.stopService(new Intent(mContext, service));
        }
    }

    /**
     * Asks for the job of intent again after its backoff, and doubles the backoff (up to its
     * maximum) for the retry after that.
     */
    static void retry(Context context, Intent intent) {
        int backoff = intent.getIntExtra(EXTRA_BACKOFF, 0);
        int nextBackoff = Math.min(2 * backoff, intent.getIntExtra(EXTRA_MAXIMUM_BACKOFF, 0));

        start(context.getApplicationContext(), new Intent(intent).putExtra(EXTRA_BACKOFF, nextBackoff), backoff);
    }

    private static void start(final Context context, final Intent intent, int delaySeconds) {
        if (delaySeconds == 0) {
            context.startService(intent);
            return;
        }

        sPendingStarts.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startService(intent);
            }
        }, delaySeconds * 1000L);
    }
}
