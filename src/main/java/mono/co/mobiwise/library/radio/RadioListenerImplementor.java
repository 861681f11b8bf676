/*
 * Relays radio stream events from the Java library into managed code. Loading this class registers
 * it and its six native callbacks with the Mono runtime, and the constructor then activates the
 * managed peer. Each listener method, including the error and metadata callbacks, passes its
 * arguments unchanged to a native method of the same name with an n_ prefix.
 */
package mono.co.mobiwise.library.radio;

public class RadioListenerImplementor
	implements
		mono.android.IGCUserPeer,
co.mobiwise.library.radio.RadioListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// Each newline-ended entry has four fields: native method name, JNI signature, handler
		// getter name, and managed invoker type with its assembly; the trailing empty string adds
		// nothing, so the table ends with a newline.
		__md_methods = 
			"n_onError:()V:GetOnErrorHandler:CO.Mobiwise.Library.Radio.IRadioListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onMetaDataReceived:(Ljava/lang/String;Ljava/lang/String;)V:GetOnMetaDataReceived_Ljava_lang_String_Ljava_lang_String_Handler:CO.Mobiwise.Library.Radio.IRadioListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onRadioConnected:()V:GetOnRadioConnectedHandler:CO.Mobiwise.Library.Radio.IRadioListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onRadioLoading:()V:GetOnRadioLoadingHandler:CO.Mobiwise.Library.Radio.IRadioListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onRadioStarted:()V:GetOnRadioStartedHandler:CO.Mobiwise.Library.Radio.IRadioListenerInvoker, RadioPlayerService.Binding\n" +
			"n_onRadioStopped:()V:GetOnRadioStoppedHandler:CO.Mobiwise.Library.Radio.IRadioListenerInvoker, RadioPlayerService.Binding\n" +
			"";
		mono.android.Runtime.register ("CO.Mobiwise.Library.Radio.IRadioListenerImplementor, RadioPlayerService.Binding", RadioListenerImplementor.class, __md_methods);
	}
	
	public RadioListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one; subclass instances skip
		// it.
		if (getClass () == RadioListenerImplementor.class)
			mono.android.TypeManager.Activate ("CO.Mobiwise.Library.Radio.IRadioListenerImplementor, RadioPlayerService.Binding", "", this, new java.lang.Object[] {  });
	}
	

	public void onError ()
	{
		n_onError ();
	}
	
	private native void n_onError ();


	public void onMetaDataReceived (java.lang.String p0, java.lang.String p1)
	{
		// Both strings go through as given, including null.
		n_onMetaDataReceived (p0, p1);
	}
	
	private native void n_onMetaDataReceived (java.lang.String p0, java.lang.String p1);


	public void onRadioConnected ()
	{
		n_onRadioConnected ();
	}
	
	private native void n_onRadioConnected ();


	public void onRadioLoading ()
	{
		n_onRadioLoading ();
	}
	
	private native void n_onRadioLoading ();


	public void onRadioStarted ()
	{
		n_onRadioStarted ();
	}
	
	private native void n_onRadioStarted ();


	public void onRadioStopped ()
	{
		n_onRadioStopped ();
	}
	
	private native void n_onRadioStopped ();

	private java.util.ArrayList refList;
	/**
	 * Keeps obj reachable from this peer until monodroidClearReferences runs; the list is created
	 * lazily on the first call.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clears nothing if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
