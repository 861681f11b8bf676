/*
 * Relays media playback events from the Java library into managed code. The static block registers
 * this class and its table of native methods with the Mono runtime, and the constructor then
 * activates the managed peer. Each listener method passes its arguments unchanged to a native
 * method of the same name with an n_ prefix.
 */
package mono.co.mobiwise.library.media;

public class MediaListenerImplementor
	implements
		mono.android.IGCUserPeer,
co.mobiwise.library.media.MediaListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// Each newline-ended entry has four colon-separated fields: native method name, JNI
		// signature, handler getter name, and managed invoker type with its assembly; for example,
		// (II)V means two ints and no return value.
		__md_methods = 
			"n_onMediaLoading:()V:GetOnMediaLoadingHandler:CO.Mobiwise.Library.Media.IMediaListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onMediaStarted:(II)V:GetOnMediaStarted_IIHandler:CO.Mobiwise.Library.Media.IMediaListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onMediaStopped:()V:GetOnMediaStoppedHandler:CO.Mobiwise.Library.Media.IMediaListenerInvoker, RadioPlayerService.Binding\n" +
			"";
		mono.android.Runtime.register ("CO.Mobiwise.Library.Media.IMediaListenerImplementor, RadioPlayerService.Binding", MediaListenerImplementor.class, __md_methods);
	}
	
	public MediaListenerImplementor ()
	{
		super ();
		// Only an object whose runtime class is exactly this one activates the managed type named
		// here; subclass instances skip the call.
		if (getClass () == MediaListenerImplementor.class)
			mono.android.TypeManager.Activate ("CO.Mobiwise.Library.Media.IMediaListenerImplementor, RadioPlayerService.Binding", "", this, new java.lang.Object[] {  });
	}
	

	public void onMediaLoading ()
	{
		n_onMediaLoading ();
	}
	
	private native void n_onMediaLoading ();


	public void onMediaStarted (int p0, int p1)
	{
		n_onMediaStarted (p0, p1);
	}
	
	private native void n_onMediaStarted (int p0, int p1);


	public void onMediaStopped ()
	{
		n_onMediaStopped ();
	}
	
	private native void n_onMediaStopped ();

	private java.util.ArrayList refList;
	/**
	 * Holds a strong reference to obj in this object, so obj stays reachable for as long as this
	 * peer does or until the list is cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// The list is created only on the first add, so clearing before any add does nothing.
		if (refList != null)
			refList.clear ();
	}
}
