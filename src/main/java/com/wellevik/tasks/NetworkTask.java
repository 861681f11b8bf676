/*
 * Runs one HTTP call through a fixed lifecycle and reports the outcome. A TaskExecutor checks
 * connectivity, asks the subclass for a Retrofit Call through onRequest(), and executes it on the
 * current thread. It then hands the Response to onResponse(), which must settle the task with
 * finishTask(), failTask() or cancelTask(). Those helpers write the shared fields mStatus,
 * mResult, mFailureReason and mCancellationReason, and the executor reads them to choose the
 * callback. execute() runs the steps synchronously and returns the result, while execute(callback)
 * runs the same steps on the shared executor service and reports through the callback.
 */
package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.ResultCallback;
import com.wellevik.ThreadPool;
import com.wellevik.database.DatabaseManager;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.network.NetworkManager;

import retrofit2.Call;
import retrofit2.Response;

public abstract class NetworkTask<RB, R> {

    private static final Tag TAG = Tag.GENERAL;


    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private WelleVikController mWelleVikController;
    private R                    mResult;
    /**
     * Starts as INITIAL and changes only through finishTask(), failTask() or cancelTask(). Nothing
     * in this class sets it back to INITIAL.
     */
    private Status               mStatus;
    /**
     * Set only by failTask(). Being non-null doubles as that method's once-only guard.
     */
    private WelleVikError      mFailureReason;
    /**
     * Set only by cancelTask(). Being non-null doubles as that method's once-only guard.
     */
    private String               mCancellationReason;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public NetworkTask(WelleVikController controller) {
        if (controller == null) {
            throw new NullPointerException("Argument [controller] cannot be NULL.");
        }

        mWelleVikController = controller;
        mStatus = Status.INITIAL;
    }

    protected String getTitle() {
        // Used in log lines. It gives the runtime subclass name, e.g. "RegisterDeviceTask", unless
        // a subclass overrides it.
        return this.getClass().getSimpleName();
    }


    /*****************************************************************
    /* EXECUTE
    /*****************************************************************/

    public R execute() {
        // Runs on the caller's thread with no callback, so the outcome is visible only through the
        // return value and the getters: the result on success, and null on failure or
        // cancellation. Contract violations thrown by run(), such as onResponse() leaving the
        // status INITIAL, propagate to the caller.
        new TaskExecutor().run();
        return mResult;
    }

    /**
     * The callback runs on the executor service's thread, not the caller's. A RuntimeException
     * thrown by run() is turned into onFailure with a "Task was terminated." error rather than
     * escaping the pool thread.
     */
    public final void execute(ResultCallback<R> callback) {
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }

        final TaskExecutor taskExecutor = new TaskExecutor(callback);
        try {
            // If submission itself throws, for example RejectedExecutionException from a shut-down
            // pool, the callback still gets a failure, as it does when the run throws.
            ThreadPool.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        taskExecutor.run();
                    } catch (RuntimeException ex) {
                        callback.onFailure(new WelleVikError("Task was terminated.", ex));
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(new WelleVikError("Task was terminated.", ex));
        }
    }

    /**
     * Its only state is the optional callback. With a null callback every handle method returns
     * early, which is how the synchronous execute() suppresses reporting.
     */
    private class TaskExecutor implements Runnable {

        private ResultCallback<R> mCallback;


        public TaskExecutor() {
            this(null);
        }

        public TaskExecutor(ResultCallback<R> callback) {
            mCallback = callback;
        }

        @Override
        public void run() {

            Logger.d(TAG, "Started task [" + getTitle() + "].");

            // Checked before onRequest(), so no Call is built while offline, and the failure goes
            // straight to handleError().
            if (!getNetworkManager().isConnectedToInternet()) {
                failTask("No network access.", new PmaNetworkError());
                handleError();
                return;
            }

            Call<RB> request = onRequest();
            // onRequest() may only cancel. A SUCCEEDED or FAILED status here would report a result
            // without any request, so those states throw. CANCELED reports onSuccess(null) and
            // skips the call.
            switch (mStatus) {
                case SUCCEEDED:
                    throw new IllegalStateException("Calling finishTask() from onRequest() is prohibited. "
                            + "Call cancelTask() if you wish to end task's execution prematurely.");

                case FAILED:
                    throw new IllegalStateException("Calling failTask() from onRequest() is prohibited. "
                            + "Call cancelTask() if you wish to end task's execution prematurely.");

                case CANCELED:
                    handleCancellation();
                    return;

                default:
                    break;
            }

            // Checked after the status switch, so a cancelling onRequest() is allowed to return
            // null.
            if (request == null) {
                throw new NullPointerException("onRequest() returned NULL.");
            }

            Response<RB> response;
            try {
                // Any exception here, including IOException, becomes a failure. It is not a
                // WelleVikError, so failTask() wraps it in PmaNetworkError.
                response = request.execute();
                if (response == null) {
                    throw new IllegalStateException("Response was found to be NULL.");
                }

            } catch (Exception ex) {
                failTask("Executing request failed.", ex);
                handleError();
                return;
            }

            // onResponse() receives every non-null response, including non-2xx ones.
            onResponse(response);
            // If onResponse() settled nothing, the run throws instead of reporting. On the async
            // path this becomes onFailure("Task was terminated.").
            if (mStatus == Status.INITIAL) {
                throw new IllegalStateException("Implementors of onResponse() are expected to call one of "
                        + "finishTask(), cancelTask() or failTask().");
            }

            handleResult();
        }

        /**
         * SUCCEEDED passes mResult to onSuccess, CANCELED passes null to onSuccess, and FAILED
         * passes the stored error to onFailure. A caller cannot tell a cancellation from a null
         * success result without checking getStatus().
         */
        private void handleResult() {
            if (mCallback == null) {
                return;
            }

            switch (mStatus) {
                case SUCCEEDED:
                    mCallback.onSuccess(mResult);
                    break;

                case CANCELED:
                    mCallback.onSuccess(null);
                    break;

                case FAILED:
                    mCallback.onFailure(getFailureReason());
                    break;
            }
        }

        private void handleCancellation() {
            if (mCallback == null) {
                return;
            }

            mCallback.onSuccess(null);
        }

        private void handleError() {
            if (mCallback == null) {
                return;
            }

            mCallback.onFailure(getFailureReason());
        }
    }

    /**
     * Called on the executing thread after the connectivity check. It may call cancelTask() but
     * not finishTask() or failTask(), and it must return a non-null Call unless it cancels.
     */
    protected abstract Call<RB> onRequest();

    /**
     * Must end with exactly one of finishTask(), failTask() or cancelTask() on every path, or
     * run() throws.
     */
    protected abstract void onResponse(Response<RB> response);


    protected final WelleVikController getController() {
        return mWelleVikController;
    }

    protected final DatabaseManager getDatabaseManager() {
        return getController().getDatabaseManager();
    }

    protected final NetworkManager getNetworkManager() {
        return getController().getNetworkManager();
    }


    /*****************************************************************
    /* HELPERS
    /*****************************************************************/

    protected final void finishTask(R result) {
        // Unlike the other two helpers it has no once-only check, so a later call replaces both
        // the status and the result.
        mStatus = Status.SUCCEEDED;
        mResult = result;
    }

    protected final void cancelTask(String msg) throws IllegalStateException {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(msg)) {
            throw new NullPointerException("Argument [msg] cannot be NULL or empty.");
        }

        // A second call throws because the first call stored its message here.
        if (mCancellationReason != null) {
            throw new IllegalStateException("cancelTask() should be called only once.");
        }
        mCancellationReason = msg;

        getController().getLogManager().addSdkLog("Task [" + getTitle() + "] was cancelled: " + msg);
        Logger.w(TAG, msg);

        // Status and result are set after logging, and mResult is cleared so execute() returns
        // null for a cancelled task.
        mStatus = Status.CANCELED;
        mResult = null;
    }

    protected final void failTask(String msg) throws IllegalStateException {
        failTask(msg, null);
    }

    protected final void failTask(String msg, Throwable throwable) throws IllegalStateException {
        // A second call throws, e.g. when onResponse() fails a task that the connectivity check
        // already failed.
        if (mFailureReason != null) {
            throw new IllegalStateException("failTask() should be called only once.");
        }

        // A WelleVikError is kept as is, so subtypes such as PmaDeviceDeletedError reach the
        // callback unchanged. Anything else, including null, is wrapped in PmaNetworkError with
        // msg.
        if (throwable instanceof WelleVikError) {
            mFailureReason = (WelleVikError) throwable;
        } else {
            mFailureReason = new PmaNetworkError(msg, throwable);
        }

        getController().getLogManager().addSdkLog("Task [" + getTitle() + "] failed: " + msg);
        Logger.log(TAG, msg, throwable);

        // mResult is cleared so a failed task never returns a stale value from execute().
        mStatus = Status.FAILED;
        mResult = null;
    }


    /*****************************************************************
    /* INNER CLASSES
    /*****************************************************************/

    public enum Status {
        INITIAL, SUCCEEDED, FAILED, CANCELED
    }


    /*****************************************************************
    /* GETTERS & SETTERS
    /*****************************************************************/

    public Status getStatus() {
        return mStatus;
    }

    public boolean isSuccessful() {
        return (mStatus == Status.SUCCEEDED);
    }

    public WelleVikError getFailureReason() {
        return mFailureReason;
    }

    public String getCancellationReason() {
        return mCancellationReason;
    }

}
