package md5627993ae5eab951be5f64f805aceae4e;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

/**
 * Java peer of the binding's managed push receiver. It overrides nothing, so __md_methods is
 * empty and broadcasts are handled by com.wellevik.push.PushBroadcastReceiver.
 */
public class PushBroadcastReceiver
        extends com.wellevik.push.PushBroadcastReceiver
        implements
                IGCUserPeer {
    public static final String __md_methods;
    // Registers this Java peer with the Mono runtime.
    static {
        __md_methods = "";
        mono.android.Runtime.register("WelleVik.Android.Push.PushBroadcastReceiver, WelleVik.Android.Binding", PushBroadcastReceiver.class, __md_methods);
    }


    public PushBroadcastReceiver ()
    {
        super ();
        // Activates the managed counterpart only when this exact class is constructed, not a
        // subclass such as the app's own receiver.
        if (getClass () == PushBroadcastReceiver.class)
            TypeManager.Activate ("WelleVik.Android.Push.PushBroadcastReceiver, WelleVik.Android.Binding", "", this, new java.lang.Object[] {  });
    }

    private ArrayList refList;
    /**
     * Holds objects in a lazily created list so they stay reachable from Java until
     * monodroidClearReferences() empties it.
     */
    public void monodroidAddReference (java.lang.Object obj)
    {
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
