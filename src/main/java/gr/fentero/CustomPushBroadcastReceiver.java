/*
 * Java peer for a managed push broadcast receiver. The static block registers the class with the
 * Mono runtime, and the constructor activates the managed counterpart. monodroidAddReference and
 * monodroidClearReferences hold and release strong references to Java objects in a private list.
 */
package gr.fentero;

import java.util.ArrayList;

import md5627993ae5eab951be5f64f805aceae4e.PushBroadcastReceiver;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class CustomPushBroadcastReceiver
        extends PushBroadcastReceiver
        implements
                IGCUserPeer {
    public static final String __md_methods;
    // Registers this Java peer with the Mono runtime.
    static {
        // The string is empty because this class overrides no Java methods, so all receiving
        // behaviour comes from PushBroadcastReceiver.
        __md_methods = "";
        mono.android.Runtime.register("News247.Droid.CustomPushBroadcastReceiver, News247.Android", CustomPushBroadcastReceiver.class, __md_methods);
    }


    public CustomPushBroadcastReceiver ()
    {
        super ();
        // The class check skips activation when a subclass is being constructed.
        if (getClass () == CustomPushBroadcastReceiver.class)
            TypeManager.Activate ("News247.Droid.CustomPushBroadcastReceiver, News247.Android", "", this, new java.lang.Object[] {  });
    }

    private ArrayList refList;
    public void monodroidAddReference (java.lang.Object obj)
    {
        // The list is created lazily, so a peer that never gets a reference allocates no list.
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
