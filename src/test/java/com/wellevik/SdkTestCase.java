package com.wellevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.wellevik.exceptions.WelleVikError;
import com.wellevik.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import apiserver.ApiServer;

/**
 * Runs each test against a fresh API server stand-in on 127.0.0.1 and leaves the SDK
 * uninitialized afterwards. Android's part (starting the services it was asked to start) is done
 * by runStartedServices.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static final String APP_KEY = "app-key-1";
    protected static final String LIMITED_KEY = "limited-key-1";

    protected ApiServer server;
    protected Application context;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // Background work still running would hold the database while uninitialize waits for it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(ThreadPool.getExecutorService());
            }
        });
        if (WelleVik.isInitialized()) {
            WelleVik.uninitialize();
        }
        server.stop();
    }

    private static boolean idle(Object executor) {
        return ((ThreadPoolExecutor) executor).getActiveCount() == 0 && ((ThreadPoolExecutor) executor).getQueue().isEmpty();
    }

    protected void initialize() {
        WelleVik.initialize(context, APP_KEY, LIMITED_KEY, server.getUrl());
    }

    /**
     * Android's part when it kills the app's process: the SDK's memory (controller, thread pools,
     * local receivers) goes, its database stays.
     */
    protected static void killProcess() throws Exception {
        for (Field field : new Field[] {WelleVikController.class.getDeclaredField("sInstance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        ThreadPool.terminateAll();
    }

    /** Starts every service Android was asked to start and waits until each has stopped itself. */
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (!SyncService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            final Service service = Robolectric.buildService(SyncService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(service).isStoppedBySelf();
                }
            });
        }
    }

    /** Idles the main looper until condition holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs an asynchronous SDK call and waits for its callback; returns the failure, or null on success. */
    protected static WelleVikError complete(Consumer<Callback> call) throws Exception {
        Outcome<Void> outcome = new Outcome<>();
        call.accept(outcome);
        return outcome.await();
    }

    /** Hears the one outcome of an asynchronous SDK call. */
    protected static class Outcome<T> implements Callback, ResultCallback<T> {

        private volatile boolean mDone;
        private volatile T mResult;
        private volatile WelleVikError mError;

        @Override
        public void onSuccess() {
            mDone = true;
        }

        @Override
        public void onSuccess(T result) {
            mResult = result;
            mDone = true;
        }

        @Override
        public void onFailure(WelleVikError error) {
            mError = error;
            mDone = true;
        }

        /** Waits for the outcome and returns its error, null on success. */
        public WelleVikError await() throws Exception {
            SdkTestCase.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mDone;
                }
            });
            return mError;
        }

        public T getResult() {
            return mResult;
        }
    }
}
