/*
 * Checks the Java peer classes that connect app, SDK and library callbacks to a managed runtime.
 * assertPeer compares the managed type name each class registered with Runtime against the one
 * TypeManager recorded on construction. It then checks the native method names the class
 * registered, in order. A callback invoked with no native library loaded throws
 * UnsatisfiedLinkError, which shows it forwards straight to the native side.
 */
package gr.fentero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gr.fentero.radio.RadioNotificationEventsReceiver;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.co.mobiwise.library.media.MediaListenerImplementor;
import mono.co.mobiwise.library.radio.RadioListenerImplementor;
import mono.com.wellevik.location.LocationManager_OnLocationChangedListenerImplementor;
import mono.com.wellevik.push.PushNotificationManager_PushNotificationListenerImplementor;

@RunWith(RobolectricTestRunner.class)
public class JavaPeersTest {

    /** Checks the peer's managed type and the native callbacks it registered, in order. */
    private static void assertPeer(Object peer, String managedType, String... nativeMethods) {
        assertEquals(managedType, Runtime.getRegisteredType(peer.getClass()));
        assertEquals(managedType, TypeManager.getActivatedType(peer));
        List<String> names = new ArrayList<>();
        for (String entry : Runtime.getRegisteredMethods(peer.getClass())) {
            // Each entry is a name followed by a colon and more data, and only the name is kept.
            // An entry without a colon would make substring throw.
            names.add(entry.substring(0, entry.indexOf(':')));
        }
        // List.of keeps the vararg order, so both the names and their order must match. With no
        // names given, the registration must be empty.
        assertEquals(List.of(nativeMethods), names);
    }

    @Test
    public void eachPeerRegistersAndActivatesItsManagedType() {
        // This receiver registers no native methods.
        assertPeer(new CustomPushBroadcastReceiver(), "News247.Droid.CustomPushBroadcastReceiver, News247.Android");
        assertPeer(new RadioNotificationEventsReceiver(), "News247.Droid.RadioNotificationEventsReceiver, News247.Android",
                "n_onReceive");
        assertPeer(new MediaListenerImplementor(),
                "CO.Mobiwise.Library.Media.IMediaListenerImplementor, RadioPlayerService.Binding",
                "n_onMediaLoading", "n_onMediaStarted", "n_onMediaStopped");
        assertPeer(new RadioListenerImplementor(),
                "CO.Mobiwise.Library.Radio.IRadioListenerImplementor, RadioPlayerService.Binding",
                "n_onError", "n_onMetaDataReceived", "n_onRadioConnected", "n_onRadioLoading", "n_onRadioStarted",
                "n_onRadioStopped");
        assertPeer(new LocationManager_OnLocationChangedListenerImplementor(),
                "WelleVik.Android.Location.ILocationManagerOnLocationChangedListenerImplementor, WelleVik.Android.Binding",
                "n_onNewLocation");
        assertPeer(new PushNotificationManager_PushNotificationListenerImplementor(),
                "WelleVik.Android.Push.IPushNotificationManagerPushNotificationListenerImplementor, WelleVik.Android.Binding",
                "n_onPushReceived");

        // A managed subclass activates its own peer, so the base one is not activated.
        assertNull(TypeManager.getActivatedType(new MediaListenerImplementor() {}));
    }

    @Test
    public void callbacksForwardToTheRuntimesNativeSide() {
        Application context = RuntimeEnvironment.getApplication();
        // Both a receiver callback and a listener callback reach a native method, which cannot
        // link here.
        assertThrows(UnsatisfiedLinkError.class,
                () -> new RadioNotificationEventsReceiver().onReceive(context, new Intent()));
        assertThrows(UnsatisfiedLinkError.class, () -> new RadioListenerImplementor().onMetaDataReceived("a", "b"));
    }
}
