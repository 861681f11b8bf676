/*
 * Relays location updates from the Java location manager into managed code. Loading the class
 * registers it and its single native callback with the Mono runtime, and the constructor activates
 * the managed peer. onNewLocation hands the Location it receives straight to the native method.
 */
package mono.com.wellevik.location;

import com.wellevik.location.LocationManager;

public class LocationManager_OnLocationChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
LocationManager.OnLocationChangedListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// The signature (Landroid/location/Location;)V is one Location parameter and a void
		// return, matching n_onNewLocation.
		__md_methods = 
			"n_onNewLocation:(Landroid/location/Location;)V:GetOnNewLocation_Landroid_location_Location_Handler:WelleVik.Android.Location.ILocationManagerOnLocationChangedListenerInvoker, WelleVik.Android.Binding\n" +
			"";
		mono.android.Runtime.register ("WelleVik.Android.Location.ILocationManagerOnLocationChangedListenerImplementor, WelleVik.Android.Binding", LocationManager_OnLocationChangedListenerImplementor.class, __md_methods);
	}
	
	public LocationManager_OnLocationChangedListenerImplementor ()
	{
		super ();
		// Skipped for subclass instances, whose runtime class differs.
		if (getClass () == LocationManager_OnLocationChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("WelleVik.Android.Location.ILocationManagerOnLocationChangedListenerImplementor, WelleVik.Android.Binding", "", this, new java.lang.Object[] {  });
	}
	

	public void onNewLocation (android.location.Location p0)
	{
		n_onNewLocation (p0);
	}
	
	private native void n_onNewLocation (android.location.Location p0);

	private java.util.ArrayList refList;
	/**
	 * The list starts null and is created on first use, and each added object stays reachable from
	 * this peer until cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
