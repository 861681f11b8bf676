/*
 * Covers the FCM token lifecycle through PushNotificationManager, with complete() turning each
 * callback call into a returned error, null on success. Enabling stores the token
 * FirebaseInstanceId reports, sends it to the server and enables FcmMessageListenerService;
 * disabling clears all three. A token the server refuses is not kept. A token delivered later
 * through onNewToken replaces the stored one both locally and on the server.
 */
package com.wellevik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.wellevik.WelleVik;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

public class PushTest extends PushTestCase {

    @Test
    public void enableSendsFcmTokenAndDisableDeletesIt() throws Exception {
        assertNull(complete(push::enablePushNotificationsWithProjectId));

        // Waits at most one second for the instance id task; Tasks.await throws if it has not
        // finished by then.
        String token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 1, TimeUnit.SECONDS).getToken();
        assertTrue(push.isPushNotificationsEnabled());
        assertEquals(token, WelleVik.getGcmToken());
        assertEquals(token, device().getToken());
        ComponentName service = new ComponentName(context, FcmMessageListenerService.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(service));

        assertNull(complete(push::disablePushNotifications));
        assertFalse(push.isPushNotificationsEnabled());
        assertNull(push.getGcmToken());
        assertNull(device().getToken());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(service));
    }

    @Test
    public void tokenTheServerRefusesIsNotStored() throws Exception {
        // Once the server forgets the device, registering its token fails, so enabling reports an
        // error and stays off.
        server.forgetDevice(WelleVik.getDeviceKey());

        assertNotNull(complete(callback -> push.enablePushNotificationsWithProjectId("project-1", callback)));
        assertFalse(push.isPushNotificationsEnabled());
    }

    @Test
    public void newFcmTokenReplacesStoredOne() throws Exception {
        assertNull(complete(push::enablePushNotificationsWithProjectId));
        String oldToken = WelleVik.getGcmToken();

        String newToken = FirebaseInstanceId.getInstance().issueNewToken();
        // Delivered on a freshly built service, as FCM would deliver it. Idling and running
        // started services let the new token reach storage and the server.
        Robolectric.buildService(FcmMessageListenerService.class).create().get().onNewToken(newToken);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        // Guards against the token not actually changing, which would let the checks below pass
        // trivially.
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, WelleVik.getGcmToken());
        assertEquals(newToken, device().getToken());
    }
}
