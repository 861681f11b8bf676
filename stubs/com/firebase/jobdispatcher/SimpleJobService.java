// Stand-in for com.firebase.jobdispatcher.SimpleJobService of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs onRunJob for the tag its Intent carries on a background thread, then, back on the main
 * thread, asks for the job again when it answered RESULT_FAIL_RETRY and stops itself.
 */
public abstract class SimpleJobService extends JobService {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;

    public abstract int onRunJob(JobParameters job);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final JobParameters job = new JobParameters(intent.getStringExtra(GooglePlayDriver.EXTRA_TAG));
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final int result = onRunJob(job);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == RESULT_FAIL_RETRY)
                            GooglePlayDriver.retry(SimpleJobService.this, intent);

                        stopSelf(startId);
                    }
                });
            }
        });

        return START_NOT_STICKY;
    }
}
