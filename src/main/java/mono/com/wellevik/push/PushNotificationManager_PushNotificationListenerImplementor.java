/*
 * Relays received push notifications from the Java push manager into managed code. Loading the
 * class registers it and its single native callback with the Mono runtime, and the constructor
 * then activates the managed peer. onPushReceived forwards the notification object unchanged to
 * its native counterpart.
 */
package mono.com.wellevik.push;

import com.wellevik.push.PushNotificationManager;

public class PushNotificationManager_PushNotificationListenerImplementor
	implements
		mono.android.IGCUserPeer,
PushNotificationManager.PushNotificationListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// The signature field names one com.wellevik.models.PushNotification parameter and a void
		// return, which must match the native method's declaration below.
		__md_methods = 
			"n_onPushReceived:(Lcom/wellevik/models/PushNotification;)V:GetOnPushReceived_Lcom_wellevik_models_PushNotification_Handler:WelleVik.Android.Push.IPushNotificationManagerPushNotificationListenerInvoker, WelleVik.Android.Binding\n" +
			"";
		mono.android.Runtime.register ("WelleVik.Android.Push.IPushNotificationManagerPushNotificationListenerImplementor, WelleVik.Android.Binding", PushNotificationManager_PushNotificationListenerImplementor.class, __md_methods);
	}
	
	public PushNotificationManager_PushNotificationListenerImplementor ()
	{
		super ();
		// Activation happens only for an exact instance of this class, not for a subclass.
		if (getClass () == PushNotificationManager_PushNotificationListenerImplementor.class)
			mono.android.TypeManager.Activate ("WelleVik.Android.Push.IPushNotificationManagerPushNotificationListenerImplementor, WelleVik.Android.Binding", "", this, new java.lang.Object[] {  });
	}
	

	public void onPushReceived (com.wellevik.models.PushNotification p0)
	{
		n_onPushReceived (p0);
	}
	
	private native void n_onPushReceived (com.wellevik.models.PushNotification p0);

	private java.util.ArrayList refList;
	/**
	 * Appends to a lazily created list, so repeated adds of the same object are all kept.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// If no reference was ever added, there is no list and nothing is cleared.
		if (refList != null)
			refList.clear ();
	}
}
