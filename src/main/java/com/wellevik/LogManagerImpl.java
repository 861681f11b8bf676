/*
 * Stores SDK log messages of three kinds (core, network and location) through the SDK logs DAO,
 * tells registered listeners about each stored entry, and reads logs back by index range or
 * deletes them all through module tasks. onAttach must run first, because it reads the manifest
 * switch and creates the listener set that addLog and the listener methods use. The DAO is looked
 * up through the controller's database manager on each use, so that manager must already be
 * attached.
 */
package com.wellevik;

import com.wellevik.database.dao.SdkLogsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.SdkLog;
import com.wellevik.models.database.SdkLogType;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.utils.PackageUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class LogManagerImpl extends AbstractModuleManager implements LogManager {

    private static final Tag TAG = Tag.GENERAL;

    private boolean mIsLogsEnabled;
    private Set<OnNewLogListener> mLogListeners;

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        // Logging is on only when the manifest metadata "com.wellevik.sdk_logs" is present and
        // true. A missing entry comes back as null and means off.
        Boolean isSdkLogsEnabled = PackageUtils.getBooleanMetadata(controller.getApplicationContext(), "com.wellevik.sdk_logs");
        if (isSdkLogsEnabled != null) {
            mIsLogsEnabled = isSdkLogsEnabled;
        } else {
            mIsLogsEnabled = false;
        }

        // A copy-on-write set lets a listener add or remove listeners from inside onNewLog without
        // breaking the loop in addLog, because iteration runs over a snapshot. Adding the same
        // listener twice keeps one entry.
        mLogListeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public void onDetach(WelleVikController controller) {
        super.onDetach(controller);
        mLogListeners.clear();
        mLogListeners = null;
    }

    @Override
    public void addSdkLog(String logMessage) {
        addLog(SdkLogType.TYPE_CORE_SDK_LOGS, logMessage);
    }

    @Override
    public void addNetworkLog(String logMessage) {
        addLog(SdkLogType.TYPE_NETWORK_LOGS, logMessage);
    }

    @Override
    public void addLocationLog(String logMessage) {
        addLog(SdkLogType.TYPE_LOCATION_LOGS, logMessage);
    }

    private void addLog(long logTypeId, String logMessage) {
        // When logging is off, the message is dropped with no insert, no listener call and no
        // warning.
        if (mIsLogsEnabled) {
            SdkLog log = new SdkLog(logTypeId, logMessage);
            // Listeners hear only about entries the DAO reports as inserted. A failed insert
            // produces just a warning, so listeners never see a log the store does not hold.
            if (getSdkLogsDao().insert(log)) {
                for (OnNewLogListener listener : mLogListeners) {
                    listener.onNewLog(log);
                }
            } else {
                Logger.w(TAG, "Failed logging message.");
            }
        }
    }

    @Override
    public void getSdkLogsByRange(int from, int to, ResultCallback<List<SdkLog>> callback) {
        getLogsByRange(SdkLogType.TYPE_CORE_SDK_LOGS, from, to, callback);
    }

    @Override
    public void getNetworkLogsByRange(int from, int to, ResultCallback<List<SdkLog>> callback) {
        getLogsByRange(SdkLogType.TYPE_NETWORK_LOGS, from, to, callback);
    }

    @Override
    public void getLocationLogsByRange(int from, int to, ResultCallback<List<SdkLog>> callback) {
        getLogsByRange(SdkLogType.TYPE_LOCATION_LOGS, from, to, callback);
    }

    private void getLogsByRange(long logTypeId, int from, int to, ResultCallback<List<SdkLog>> callback) {
        // The null check runs before any task is built, so a missing callback fails in the
        // caller's thread instead of later, when a result has nowhere to go.
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }

        // The range bounds reach the DAO unchanged; nothing here checks them or their order.
        new FetchSdkLogsTask(LogManagerImpl.this, logTypeId, from, to).execute(callback);
    }

    @Override
    public void removeAllLogs() {
        // The cast gives null the Callback type for the execute call. This method passes no
        // callback, so the outcome, including the failTask message, does not reach its caller.
        new RemoveAllSdkLogsTask(LogManagerImpl.this).execute((Callback) null);
    }

    @Override
    public void addOnNewLogListener(OnNewLogListener listener) {
        mLogListeners.add(listener);
    }

    @Override
    public void removeOnNewLogListener(OnNewLogListener listener) {
        mLogListeners.remove(listener);
    }

    private SdkLogsDao getSdkLogsDao() {
        return getController().getDatabaseManager().getSdkLogsDao();
    }

    /**
     * Captures the log type and bounds when it is built, and onExecute hands the DAO's list to
     * setResult.
     */
    private class FetchSdkLogsTask extends ModuleTask<List<SdkLog>> {
        private long mLogTypeId;
        private int mFromIndex;
        private int mToIndex;

        public FetchSdkLogsTask(ModuleManager moduleManager, long logTypeId, int fromIndex, int toIndex) {
            super(moduleManager);
            mLogTypeId = logTypeId;
            mFromIndex = fromIndex;
            mToIndex = toIndex;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            setResult(getSdkLogsDao().getLogsByRange(mLogTypeId, mFromIndex, mToIndex));
        }
    }

    private class RemoveAllSdkLogsTask extends ModuleTask<Void> {
        public RemoveAllSdkLogsTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            // deleteAll reports failure as false, and that failure becomes the task's failure
            // message.
            if (!getController().getDatabaseManager().getSdkLogsDao().deleteAll()) {
                failTask("Could not delete SDK logs.");
            }
        }
    }

}
