package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.Callback;
import com.wellevik.ResultCallback;
import com.wellevik.ThreadPool;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.WelleVikError;

import java.util.concurrent.Callable;

/**
 * Static task that runs on background/pool thread and returns generic result.
 * A {@code Task} runs only once and after that it is considered locked. Attempting second execution will result in
 * {@link IllegalStateException} exception.
 * <p/>
 * A {@code Task} can exist in the following states (see {@link State}):
 * <ul>
 * <li><em>Not_Executed:</em> When the task is constructed but not executed yet;</li>
 * <li><em>Pending:</em> When the task is already started. Every execute variant moves the task from Not_Executed to
 * this state;</li>
 * <li><em>Succeeded:</em> When the task it finished successfully;</li>
 * <li><em>Failed:</em> When the task it finished with failure. The task can fail no more than once. Second attempt will
 * result in {@link IllegalStateException};</li>
 * <li><em>Canceled:</em> When the task it finished without error or results. This state is similar to "Failed" and is
 * reserved for cases when the task cannot run due to lack of permissions, when an unsupported operation was requested,
 * wrong user input and so on. The task can be canceled no more than once. Second attempt will result in
 * {@link IllegalStateException}.</li>
 * <li><em>Interrupted:</em> When the task is interrupted. This happens when the worker thread is interrupted. The task
 * can get interrupted no more than once. This can happen in any of the stages. Any further results will be ignored:
 * {@link #onAfterExecute(State)} method will still be called but any successive operation will result in nothing.
 * </li>
 * </ul>
 * <p/>
 * From here on there are three states of execution:
 * <ul>
 * <li>Prepare: Check the required permissions and user input. Perform any pre-execution registrations.</li>
 * <li>Run: Call remote API methods, access resources, persist models and perform any other long-running operations.
 * </li>
 * <li>Results: Prepare and handle results of the operation.</li>
 * </ul>
 */
public abstract class BaseTask<T> {

    /* MEMBERS */

    private static final Tag TAG = Tag.GENERAL;

    /* Enumerator containing different modes of task's execution */
    public enum Mode {
        SYNCHRONOUS,
        ASYNCHRONOUS
    }

    /* Enumerator containing different states in which a task can transition during its life-cycle */
    public enum State {
        NOT_EXECUTED,
        PENDING,
        SUCCEEDED,
        FAILED,
        CANCELED,
        INTERRUPTED
    }

    /* Mode and state of this task */
    private Mode mMode;
    /**
     * Starts at NOT_EXECUTED. Every execute variant requires that state and moves to PENDING,
     * which makes a task single-use.
     */
    private State mState = State.NOT_EXECUTED;

    /* Any error that might occur during task execution */
    private WelleVikError mFailureReason;
    /**
     * Set at most once, and only by a cancellation made while PENDING.
     */
    private WelleVikError mCancellationReason;

    /* Result of the task */
    private T mResult;

    /* Result callback */
    private ResultCallback<T> mResultCallback;
    /**
     * Either or both callbacks may be set; joinExecute can inherit both from a parent.
     */
    private Callback mCallback;

    /* METHODS */

    /* Operations */

    /**
     * Executes the task synchronously on the current thread and returns the result. The execution of all stages will
     * not return unless the task has finished (either successfully, either in error or has been canceled). After the
     * task finishes it is considered locked and no further execution takes place.
     *
     * @return the result of the task
     */
    public T execute() {
        if (this.mState != State.NOT_EXECUTED) {
            throw new IllegalStateException("Execution is only allowed once.");
        }

        // PENDING must be set before TaskExecutor runs, since onExecute only runs, and success is
        // only recorded, from that state.
        this.mState = State.PENDING;
        // In SYNCHRONOUS mode no callback is invoked; the caller reads the outcome from the return
        // value and the state getters.
        this.mMode = Mode.SYNCHRONOUS;

        // Execute
        new TaskExecutor().call();

        // Returned whatever the outcome. After failure or cancellation this is whatever setResult
        // left, and after interruption it is null, so check isSuccessful() first.
        return getResult();
    }

    /**
     * Executes the task asynchronously on the background thread and returns the result using the specified callback
     * methods. After the task finishes it is considered locked and no further execution takes place.<br/> This method do
     * not guarantees that the task will execute in specific order alongside other asynchronous tasks, created within
     * the same App as they execute on the same Executor thread-pool. To ensure order of execution see:
     * {@link #joinExecute(BaseTask)}.
     *
     * @param resultCallback callback to be called after the task execution finishes with success or failure
     */
    public void execute(ResultCallback<T> resultCallback) {
        if (this.mState != State.NOT_EXECUTED) {
            throw new IllegalStateException("Execution is only allowed once.");
        }

        this.mState = State.PENDING;
        this.mMode = Mode.ASYNCHRONOUS;

        // Assign the callback
        this.mResultCallback = resultCallback;

        // If submit throws, for example RejectedExecutionException from a shut-down pool, the
        // state stays PENDING. The task can then neither run nor be executed again, and only the
        // callback learns of it.
        try {
            // Execute
            ThreadPool.getExecutorService().submit(new TaskExecutor());
        } catch (Exception ex) {
            String msg = "Task [" + getTaskName() + "] was aborted.";
            Logger.log(TAG, msg, ex);
            if (resultCallback != null) {
                // This error carries only the message: the cause is logged but not passed on, and
                // getFailureReason() stays null.
                resultCallback.onFailure(new WelleVikError(msg));
            }
        }
    }

    /**
     * Executes the task asynchronously on the background thread and returns the result using the specified callback
     * methods. After the task finishes it is considered locked and no further execution takes place.<br/> This method do
     * not guarantees that the task will execute in specific order alongside other asynchronous tasks, created within
     * the same App as they execute on the same Executor thread-pool. To ensure order of execution see:
     * {@link #joinExecute(BaseTask)}.
     *
     * @param callback callback to be called after the task execution finishes with success or failure
     */
    public void execute(Callback callback) {
        if (this.mState != State.NOT_EXECUTED) {
            throw new IllegalStateException("Execution is allowed only once.");
        }

        this.mState = State.PENDING;
        this.mMode = Mode.ASYNCHRONOUS;

        // Assign the callback
        this.mCallback = callback;

        try {
            // Execute
            ThreadPool.getExecutorService().submit(new TaskExecutor());
        } catch (Exception ex) {
            String msg = "Task [" + getTaskName() + "] was aborted.";
            Logger.log(TAG, msg, ex);
            if (callback != null) {
                callback.onFailure(new WelleVikError(msg));
            }
        }
    }

    /**
     * Executes the task synchronously on the current thread, taking over the callbacks of the parent task, which are
     * cleared in the parent to prevent a second notification. <br/> This method is intended to be used to chain
     * sequential task running.
     *
     * @param parent previous task with it callbacks
     */
    public void joinExecute(BaseTask<T> parent) {
        if (this.mState != State.NOT_EXECUTED) {
            throw new IllegalStateException("Execution is allowed only once.");
        }

        this.mState = State.PENDING;
        // Runs on the calling thread and returns only after all stages finish. The parent's mode is
        // kept, so the callbacks taken over from an asynchronous parent are notified.
        this.mMode = parent.mMode;

        // Assign the Observers
        this.mResultCallback = parent.mResultCallback;
        this.mCallback = parent.mCallback;

        // Invalidate callbacks in parent to prevent second notification
        parent.mResultCallback = null;
        parent.mCallback = null;

        // Execute
        new TaskExecutor().call();
    }

    /**
     * Useful methods reserved for the implementers.
     */
    protected final void setResult(T result) {
        // May be called at any stage. The last value set is delivered on success and cleared if
        // the task is interrupted.
        this.mResult = result;
    }

    protected final void cancelTask(String reason) throws IllegalStateException {
        cancelTask(reason, null);
    }

    protected final void cancelTask(String reason, Throwable throwable) throws IllegalStateException {
        // Empty reasons are rejected like null ones, with NullPointerException.
        if (TextUtils.isEmpty(reason)) {
            throw new NullPointerException("Argument [msg] cannot be NULL or empty.");
        }
        // Only a call made while PENDING records a reason, so this throws only after a real
        // cancellation; a call in another state leaves nothing behind.
        if (this.mCancellationReason != null) {
            throw new IllegalStateException("cancelTask() should be called only once.");
        }
        // Outside PENDING the call is ignored, so the first of cancel, fail or interrupt decides
        // the final state.
        if (this.mState == State.PENDING) {
            this.mCancellationReason = new WelleVikError(reason, throwable);
            this.mState = State.CANCELED;
            Logger.log(TAG, "Task [" + getTaskName() + "] cancelled: " + reason, throwable);
        }
    }

    protected final void failTask(String reason) throws IllegalStateException {
        failTask(reason, null);
    }

    protected final void failTask(Throwable throwable) throws IllegalStateException {
        // The message is used as the reason. A throwable with a null or empty message, e.g. new
        // IOException(), therefore also ends in NullPointerException from the overload below.
        if (throwable == null) {
            throw new NullPointerException("Argument [throwable] cannot be NULL or empty.");
        }
        failTask(throwable.getMessage(), throwable);
    }

    protected final void failTask(String reason, Throwable throwable) throws IllegalStateException {
        if (TextUtils.isEmpty(reason)) {
            throw new NullPointerException("Argument [msg] cannot be NULL or empty.");
        }
        // As with cancellation, this throws only after a failure was actually recorded while
        // PENDING.
        if (this.mFailureReason != null) {
            throw new IllegalStateException("failTask() should be called only once.");
        }
        // A failure after cancellation or interruption is dropped, so getFailureReason() stays
        // null in those states.
        if (this.mState == State.PENDING) {
            this.mFailureReason = new WelleVikError(reason, throwable);
            this.mState = State.FAILED;
            Logger.log(TAG, "Task [" + getTaskName() + "] failed: " + reason,
                throwable);
        }
    }

    protected final void interruptTask() {
        // FAILED survives an interruption so its reason is still reported. Any other state,
        // CANCELED included, becomes INTERRUPTED, and callbacks and result are dropped so nothing
        // is delivered afterwards.
        if (this.mState != State.FAILED && this.mState != State.INTERRUPTED) {
            Logger.w(TAG, "Task [" + getTaskName() +
                "] was interrupted. Any results will be nullified and callbacks ignored.");
            this.mState = State.INTERRUPTED;
            this.mCallback = null;
            this.mResultCallback = null;
            this.mResult = null;
        }
    }

    /* Inheritance */

    /**
     * Prepares the task for execution. The work of this method is to check if the task may proceed executing. <br> This
     * method is called in context of the worker thread, before {@link #onExecute()} and is used to handle permissions,
     * check user input, register notifications and so on. Executed in context of the worker.
     */
    protected abstract void onBeforeExecute();

    /**
     * Executes the main stage of the task. Here you can perform all network operations as this method is executed in
     * the background/worker thread. Executed in context of the worker.
     */
    protected abstract void onExecute();

    /**
     * Called after the task has finished executing with results, failure or cancellation. You can use this stage to
     * revert the changes (back-out) done in {@link #onBeforeExecute()} method. Executed in context of the worker.
     *
     * @param state the state in which this task finished executing: Pending on success, otherwise Failed,
     *              Canceled or Interrupted
     */
    protected abstract void onAfterExecute(State state);

    /**
     * Returns the name of this Task.
     *
     * @return string with the name of this Task
     */
    protected String getTaskName() {
        // Anonymous subclasses have an empty simple name, so their log lines show [].
        return this.getClass().getSimpleName();
    }

    /**
     * Returns the object holding the result of this task's execution. The value of this method will be available after
     * the state changes to Successful.
     *
     * @return instance of type T, holding results of the execution
     */
    public T getResult() {
        // Not guarded by state; read it only after isSuccessful() returns true.
        return this.mResult;
    }

    /**
     * Returns true, if this task succeeded. Result of this operation is final. The task cannot fail or cancel or
     * reset ever after it has succeeded.
     *
     * @return true, if the task succeeded
     */
    public boolean isSuccessful() {
        // INTERRUPTED never counts as success, even if the work itself completed.
        return this.mState == State.SUCCEEDED;
    }



    /**
     * Returns error object, containing information about the failure. This method will return {@code null} until the
     * task gets failed.
     *
     * @return exception describing the failure or {@code null} if there is no error
     */
    public WelleVikError getFailureReason() {
        return this.mFailureReason;
    }

    /**
     * Returns non-error object, containing information about the erroneous conditions which canceled the further
     * execution of the task. Example of such errors are: insufficient user permissions, wrong method usage, illegal
     * state caused by previous actions. These errors does not mean that there is a problem with the app, but can prevent
     * the task from proceeding with the main work. This method will return {@code null} until the task gets canceled.
     *
     * @return exception describing the cancellation cause or {@code null} if there is no error
     */
    public WelleVikError getCancellationReason() {
        return this.mCancellationReason;
    }

    /* NESTED CLASSES */

    /**
     * Internal class for executing the task of any type.
     */
    private class TaskExecutor implements Callable<T> {

        /* METHODS */

        /* Operations */

        @Override
        public T call() {
            // Runs the three stages in order on whichever thread calls it: the caller's for
            // execute() and joinExecute(), a pool thread for the asynchronous variants.

            /* Prepare for execution */
            Logger.i(TAG, "Started task [" + getTaskName() + "].");
            try {
                // An exception escaping preparation becomes a failure, which also skips onExecute.
                onBeforeExecute();
            } catch (Exception ex) {
                failTask("Uncaught exception from onBeforeExecute()", ex);
            }

            /* Check if the thread was interrupted during preparation */
            if (Thread.currentThread().isInterrupted()) {
                // isInterrupted() does not clear the flag, so later checks see the same interrupt.
                // interruptTask() leaves FAILED in place.
                interruptTask();
            }

            /* Execute - only if it is still in pending state */
            if (mState == State.PENDING) {
                // Only a still-PENDING task runs the main stage; cancellation, failure or
                // interruption during preparation skips it.
                try {
                    onExecute();
                } catch (Exception ex) {
                    failTask("Uncaught exception from onExecute()", ex);
                }

                /* Check if the thread was interrupted during execution */
                if (Thread.currentThread().isInterrupted()) {
                    interruptTask();
                }
            }

            /* Continue to back-out */
            try {
                // Back-out always runs, even after failure, cancellation or interruption. A
                // successful run passes PENDING here, not SUCCEEDED, because success is recorded
                // afterwards.
                onAfterExecute(mState);
            } catch (Exception ex) {
                // Exceptions from back-out are only logged and never change the outcome.
                Logger.log(TAG, "Uncaught exception from onAfterExecute()", ex);
            }

            /* Check if the thread was interrupted during back-out. The state is already changed but we MUST NOT call callbacks */
            if (Thread.currentThread().isInterrupted()) {
                // An interrupt arriving during back-out still discards result and callbacks, even
                // if both earlier stages succeeded.
                interruptTask();
            }

            /* If we were interrupted, we must not send callbacks or log anything */
            if (mState != State.INTERRUPTED) {
                /* Apply the gathered results */
                if (mState == State.PENDING) {
                    // Still PENDING here means no stage failed, cancelled or was interrupted.
                    mState = State.SUCCEEDED;
                    Logger.i(TAG, "Task [" + getTaskName() + "] finished.");
                }

                /* If is in asynchronous mode, notify the callbacks */
                if (mMode == Mode.ASYNCHRONOUS) {
                    // Only asynchronous runs notify; synchronous callers read the state and result
                    // themselves.
                    if (mResultCallback != null) {
                        switch (mState) {
                            case SUCCEEDED:
                                // Send the success with results
                                mResultCallback.onSuccess(getResult());
                                break;
                            case CANCELED:
                                mResultCallback.onFailure(getCancellationReason());
                                break;
                            case FAILED:
                                mResultCallback.onFailure(getFailureReason());
                                break;
                            default:
                                break;
                        }
                    }

                    // Both kinds of callback are notified when both are set.
                    if (mCallback != null) {
                        switch (mState) {
                            case SUCCEEDED:
                                mCallback.onSuccess();
                                break;
                            case CANCELED:
                                mCallback.onFailure(getCancellationReason());
                                break;
                            case FAILED:
                                mCallback.onFailure(getFailureReason());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            /* The thread will finish executing and be returned to the pool */
            return null;
        }
    }
}
