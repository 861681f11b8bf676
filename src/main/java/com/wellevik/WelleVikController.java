/*
 * Holds one process-wide controller that owns the SDK's module managers. One initialize path takes
 * explicit credentials and the other relies on stored ones, and both build it under a shared lock.
 * Construction sets the logging switches, validates the manifest and attaches the managers in a
 * fixed order into an insertion-ordered map keyed by type name. It then starts Firebase, and the
 * credential path also prefetches the device key and fetches channels. getInstance throws until an
 * instance exists, and uninitialize detaches the managers in reverse order, stops the thread pool
 * and clears the instance so initialize can succeed again.
 */
package com.wellevik;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.wellevik.database.DatabaseManager;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.location.LocationManager;
import com.wellevik.location.LocationManagerImpl;
import com.wellevik.network.NetworkManager;
import com.wellevik.push.PushNotificationManager;
import com.wellevik.push.PushNotificationManagerImpl;
import com.wellevik.rules.RulesManager;
import com.wellevik.sync.SyncManager;
import com.wellevik.sync.SyncManagerImpl;
import com.wellevik.utils.CompatibilityUtils;
import com.wellevik.utils.PackageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Main controller for SDK functions.
 */
@SuppressWarnings("WeakerAccess")
public class WelleVikController {

    private static final Tag TAG = Tag.GENERAL;

    /**
     * Reads and writes of the instance in this class happen inside LOCK, which also guards map
     * lookups, context reads and uninitialize.
     */
    private static volatile WelleVikController sInstance;
    private static final Object LOCK = new Object();
    private volatile Context mApplicationContext;
    /**
     * Keys are the simple name of the type given to attachManager. Insertion order is what
     * uninitialize walks backwards.
     */
    private volatile LinkedHashMap<String, ModuleManager> mModuleManagers;

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return sInstance != null;
        }
    }

    public static void initialize(Context context, String applicationKey, String limitedApiKey, String baseApiUrl) {
        // Arguments are checked before the lock is taken. TextUtils.isEmpty makes an empty key
        // fail the same way as a null one.
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(applicationKey)) {
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        if (TextUtils.isEmpty(limitedApiKey)) {
            throw new NullPointerException("Argument [limitedApiKey] cannot be NULL or empty.");
        }
        synchronized (LOCK) {
            // isInitialized takes LOCK again, which is allowed because Java monitors are reentrant
            // for the same thread.
            if (!WelleVikController.isInitialized()) {
                try {
                    // sInstance is assigned only once the constructor returns, so a WelleVikError
                    // thrown during construction leaves it null and isInitialized false.
                    sInstance = new WelleVikController(context, applicationKey, limitedApiKey, baseApiUrl);
                } catch (WelleVikError error) {
                    Logger.log(TAG, "WelleVik SDK initialization failed.", error);
                }
            } else {
                String msg = "WelleVik SDK is already initialized.";
                // A repeated call keeps the existing instance and ignores the new arguments. The
                // SDK log entry is stored only when the logs metadata switch is on.
                sInstance.getLogManager().addSdkLog(msg);
                Logger.i(TAG, msg);
            }
        }
    }

    private WelleVikController(Context context, String applicationKey, String limitedApiKey, String baseApiUrl) throws WelleVikError {
        // The application context is kept instead of the passed one, so an Activity passed in is
        // not held by the singleton.
        mApplicationContext = context.getApplicationContext();

        // Debug logging is on only when the "com.wellevik.debug" metadata is present and true.
        Boolean debugFlag = PackageUtils.getBooleanMetadata(context, "com.wellevik.debug");
        if (debugFlag != null && debugFlag) {
            Logger.enableLogs();
        } else {
            Logger.disableLogs();
        }

        // isDebugDatabaseAllowed is read after the debug switch is set, so database logging
        // follows the choice just made.
        if (Logger.isDebugDatabaseAllowed()) {
            DatabaseManager.enableLogs();
        } else {
            DatabaseManager.disableLogs();
        }

        // Validation runs before any manager is attached.
        CompatibilityUtils.validateWelleVikManifest(context);

        // Capacity 11 rounds up to a 16-bucket table with a threshold of 12, so the eleven managers
        // fit without a resize.
        mModuleManagers = new LinkedHashMap<>(11);
        // DatabaseManager goes first because LogManagerImpl reaches its DAO through
        // getDatabaseManager on every insert.
        attachManager(DatabaseManager.class, new DatabaseManager(getApplicationContext()));
        attachManager(DeviceManager.class, new DeviceManager());
        attachManager(LogManager.class, new LogManagerImpl());
        // getDeviceManager works before sInstance is set because getManager reads this object's
        // map, where DeviceManager was put one line earlier.
        getDeviceManager().handleCredentials(applicationKey, limitedApiKey, baseApiUrl);
        attachManager(NetworkManager.class, new NetworkManager());
        attachManager(SyncManager.class, new SyncManagerImpl());
        attachManager(LocationManager.class, new LocationManagerImpl());
        attachManager(PushNotificationManager.class, new PushNotificationManagerImpl());
        attachManager(ChannelManager.class, new ChannelManagerImpl());
        attachManager(TagManager.class, new TagManagerImpl());
        attachManager(LocalNotificationsManager.class, new LocalNotificationsManager());
        attachManager(RulesManager.class, new RulesManager());

        FirebaseApp.initializeApp(mApplicationContext);

        String msg = "Initialized WelleVik SDK.";
        // This reaches LogManagerImpl, which stores it only if the logs metadata switch is on.
        getLogManager().addSdkLog(msg);
        Logger.i(TAG, msg);

        // These requests start only after every manager is attached and Firebase is initialized.
        getDeviceManager().prefetchDeviceKeyAsync(applicationKey);
        getDeviceManager().refreshSdkManualInitializationDate();
        getSyncManager().fetchApplicationChannels();

    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }

        synchronized (LOCK) {

            if (!WelleVikController.isInitialized()) {
                try {
                    sInstance = new WelleVikController(context);
                } catch (WelleVikError error) {
                    Logger.log(TAG, "Push My Apps SDK initialization failed.", error);
                }
            } else {
                String msg = "Push My Apps SDK is already initialized.";
                sInstance.getLogManager().addSdkLog(msg);
                Logger.i(TAG, msg);
            }
        }
    }

    /**
     * The caller catches WelleVikError although nothing is declared here, which the compiler
     * allows only for an unchecked type.
     */
    private WelleVikController(Context context) {
        mApplicationContext = context.getApplicationContext();

        Boolean debugFlag = PackageUtils.getBooleanMetadata(context, "com.wellevik.debug");
        if (debugFlag != null && debugFlag) {
            Logger.enableLogs();
        } else {
            Logger.disableLogs();
        }

        if (Logger.isDebugDatabaseAllowed()) {
            DatabaseManager.enableLogs();
        } else {
            DatabaseManager.disableLogs();
        }

        CompatibilityUtils.validateWelleVikManifest(context);

        mModuleManagers = new LinkedHashMap<>(11);
        attachManager(DatabaseManager.class, new DatabaseManager(getApplicationContext()));
        attachManager(DeviceManager.class, new DeviceManager());
        attachManager(LogManager.class, new LogManagerImpl());
        // As on the credential path, the credentials are checked before the managers that
        // register receivers attach, so a failed initialization leaves none of them behind. No
        // device key prefetch or channel fetch follows.
        getDeviceManager().validateStoredCredentials();
        attachManager(NetworkManager.class, new NetworkManager());
        attachManager(SyncManager.class, new SyncManagerImpl());
        attachManager(LocationManager.class, new LocationManagerImpl());
        attachManager(PushNotificationManager.class, new PushNotificationManagerImpl());
        attachManager(ChannelManager.class, new ChannelManagerImpl());
        attachManager(TagManager.class, new TagManagerImpl());
        attachManager(LocalNotificationsManager.class, new LocalNotificationsManager());
        attachManager(RulesManager.class, new RulesManager());

        FirebaseApp.initializeApp(mApplicationContext);

        String msg = "Reinitialized Push My Apps SDK.";
        getLogManager().addSdkLog(msg);
        Logger.d(TAG, msg);
    }

    /**
     * Every static accessor in WelleVik goes through here, so each throws PmaNotInitializedError
     * before initialize succeeds or after uninitialize.
     */
    public static WelleVikController getInstance() {
        synchronized (LOCK) {
            if (!WelleVikController.isInitialized()) {
                throw new PmaNotInitializedError();
            }
            return sInstance;
        }
    }

    /**
     * Managers are detached in reverse order of attachment, so each one detaches before the
     * managers it may rely on. With Database, Device, Log, ... attached in that order,
     * Rules goes first and Database last.
     */
    public void uninitialize() {
        synchronized (LOCK) {
            // Detach managers in reverse order of attachment
            List<String> modulesKeyList = new ArrayList<>(mModuleManagers.keySet());
            // Starting the iterator at size places it after the last key, so previous walks from
            // the last attached manager to the first.
            ListIterator<String> iterator = modulesKeyList.listIterator(mModuleManagers.size());
            while (iterator.hasPrevious()) {
                String key = iterator.previous();
                // Each manager leaves the map before its onDetach runs, so during its own detach
                // getManager for its type returns null, while managers attached earlier are still
                // reachable.
                ModuleManager manager = mModuleManagers.remove(key);
                manager.onDetach(this);
            }
            // The thread pool stops only after every manager has detached.
            ThreadPool.terminateAll();
            mModuleManagers = null;
            mApplicationContext = null;
            // Clearing the instance makes isInitialized false, so a later initialize builds a
            // fresh controller.
            sInstance = null;
            Logger.i(TAG, "Un-initialized WelleVik SDK.");
        }
    }

    private void attachManager(Class<?> managerType, ModuleManager moduleManager) {
        // onAttach runs before the put, so a manager attaching can reach managers attached earlier
        // but not itself or later ones. For example, LogManagerImpl can reach DatabaseManager but
        // not NetworkManager.
        moduleManager.onAttach(this);
        mModuleManagers.put(managerType.getSimpleName(), moduleManager);
    }

    @SuppressWarnings("unchecked")
    private <T extends ModuleManager> T getManager(Class<T> managerType) {
        synchronized (LOCK) {
            ModuleManager manager = mModuleManagers.get(managerType.getSimpleName());
            return (T) manager;
        }
    }

    public DatabaseManager getDatabaseManager() {
        return getManager(DatabaseManager.class);
    }

    public DeviceManager getDeviceManager() {
        return getManager(DeviceManager.class);
    }

    public LogManager getLogManager() {
        return getManager(LogManager.class);
    }

    public SyncManager getSyncManager() {
        return getManager(SyncManager.class);
    }

    public NetworkManager getNetworkManager() {
        return getManager(NetworkManager.class);
    }

    public PushNotificationManager getPushNotificationManager() {
        return getManager(PushNotificationManager.class);
    }

    public LocationManager getLocationManager() {
        return getManager(LocationManager.class);
    }

    public ChannelManager getChannelManager() {
        return getManager(ChannelManager.class);
    }

    public TagManager getTagManager() {
        return getManager(TagManager.class);
    }

    public LocalNotificationsManager getLocalNotificationsManager() {
        return getManager(LocalNotificationsManager.class);
    }

    public RulesManager getRulesManager() {
        return getManager(RulesManager.class);
    }

    /**
     * Returns null once uninitialize has run.
     */
    public Context getApplicationContext() {
        synchronized (LOCK) {
            return mApplicationContext;
        }
    }

    public String getVersion() {
        return "2.5.6";
    }

}
