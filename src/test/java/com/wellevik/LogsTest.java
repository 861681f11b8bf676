/*
 * Checks the SDK's log manager: logs are kept only when the manifest meta-data
 * com.wellevik.sdk_logs is true, each new log reaches registered listeners, and network logs can
 * be read back by range and cleared. networkLogs reads through the asynchronous callback and polls
 * the main looper until a result arrives.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.database.SdkLog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class LogsTest extends SdkTestCase {

    /** The messages of the network logs from..to, newest first, as the callback hands them. */
    private static List<String> networkLogs(int from, int to) throws Exception {
        // Null means the callback has not run yet, which is what the await below polls for.
        AtomicReference<List<SdkLog>> logs = new AtomicReference<>();
        WelleVik.getLogManager().getNetworkLogsByRange(from, to, new ResultCallback<List<SdkLog>>() {
            @Override
            public void onSuccess(List<SdkLog> result) {
                logs.set(result);
            }

            @Override
            public void onFailure(WelleVikError error) {
            }
        });
        await(() -> logs.get() != null);
        List<String> messages = new ArrayList<>();
        for (SdkLog log : logs.get()) {
            messages.add(log.getLogMessage());
        }
        return messages;
    }

    @Test
    public void logsAreStoredHeardReadByTypeAndRangeAndRemoved() throws Exception {
        // The app's manifest meta-data, as the package manager reads it.
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // A copy of the meta-data is given the flag and put in its place before initialize reads
        // it.
        info.metaData = new Bundle(info.metaData);
        info.metaData.putBoolean("com.wellevik.sdk_logs", true);
        initialize();
        LogManager logs = WelleVik.getLogManager();
        List<SdkLog> heard = new CopyOnWriteArrayList<>();
        logs.addOnNewLogListener(heard::add);

        logs.addNetworkLog("first");
        logs.addNetworkLog("second");
        logs.addNetworkLog("third");
        logs.addLocationLog("elsewhere");
        // Listeners hear all four logs, network and location alike, in the order they were added.
        assertEquals(4, heard.size());
        assertEquals("elsewhere", heard.get(3).getLogMessage());

        assertEquals(Arrays.asList("third", "second", "first"), networkLogs(0, 10));
        // From 2 to 3 picks the second and third entries of the newest-first list third, second,
        // first, so positions here count from one and include both ends.
        assertEquals(Arrays.asList("second", "first"), networkLogs(2, 3));

        logs.removeAllLogs();
        // Removal is asynchronous, so the read is repeated until it comes back empty.
        await(() -> networkLogs(0, 10).isEmpty());
    }

    @Test
    public void withoutMetaDataNothingIsStored() throws Exception {
        initialize();
        List<SdkLog> heard = new CopyOnWriteArrayList<>();
        WelleVik.getLogManager().addOnNewLogListener(heard::add);
        WelleVik.getLogManager().addNetworkLog("dropped");
        // Without the meta-data flag listeners hear nothing and nothing is stored.
        assertTrue(heard.isEmpty());
        assertTrue(networkLogs(0, 10).isEmpty());
    }
}
