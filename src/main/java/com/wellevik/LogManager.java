package com.wellevik;

import com.wellevik.models.database.SdkLog;

import java.util.List;

/**
 * Stores the SDK's own log messages by type (SDK, network, location) and reads them back.
 */
public interface LogManager extends ModuleManager {

    void addSdkLog(String logMessage);

    void addNetworkLog(String logMessage);

    void addLocationLog(String logMessage);

    void getSdkLogsByRange(int from, int to, ResultCallback<List<SdkLog>> callback);

    void getNetworkLogsByRange(int from, int to, ResultCallback<List<SdkLog>> callback);

    void getLocationLogsByRange(int from, int to, ResultCallback<List<SdkLog>> callback);

    void removeAllLogs();

    void addOnNewLogListener(OnNewLogListener listener);

    void removeOnNewLogListener(OnNewLogListener listener);

    /**
     * Told about each log message once it is stored.
     */
    interface OnNewLogListener {

        void onNewLog(SdkLog log);
    }
}
