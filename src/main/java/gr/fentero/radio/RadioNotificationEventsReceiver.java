/*
 * Java peer for a managed broadcast receiver. Android delivers each broadcast to onReceive, which
 * passes the context and intent unchanged to the native n_onReceive that the static block binds to
 * a managed handler. The constructor activates the managed object only for an exact instance.
 * monodroidAddReference and monodroidClearReferences hold and release strong references to Java
 * objects.
 */
package gr.fentero.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class RadioNotificationEventsReceiver
        extends BroadcastReceiver
        implements
                IGCUserPeer {
    public static final String __md_methods;
    // Registers this Java peer and its native onReceive callback with the Mono runtime.
    static {
        // Each entry gives the native method name, its JNI signature and the managed handler
        // getter, separated by colons and ended by a newline; the single entry binds n_onReceive.
        __md_methods = 
            "n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
            "";
        mono.android.Runtime.register("News247.Droid.RadioNotificationEventsReceiver, News247.Android", RadioNotificationEventsReceiver.class, __md_methods);
    }


    public RadioNotificationEventsReceiver ()
    {
        super ();
        if (getClass () == RadioNotificationEventsReceiver.class)
            TypeManager.Activate ("News247.Droid.RadioNotificationEventsReceiver, News247.Android", "", this, new java.lang.Object[] {  });
    }


    public void onReceive (Context p0, Intent p1)
    {
        // The Java side does no work of its own and only delegates to the native method.
        n_onReceive (p0, p1);
    }

    private native void n_onReceive (Context p0, Intent p1);


    private ArrayList refList;
    public void monodroidAddReference (java.lang.Object obj)
    {
        // The list is created on first use; clearing before any add does nothing because of the
        // null check.
        if (refList == null)
            refList = new ArrayList ();
        refList.add (obj);
    }

    public void monodroidClearReferences ()
    {
        if (refList != null)
            refList.clear ();
    }
}
