// Stand-in for com.firebase.jobdispatcher.JobService of Firebase JobDispatcher.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service the driver starts to run jobs.
 */
public abstract class JobService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
