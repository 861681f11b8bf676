package com.wellevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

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
}
