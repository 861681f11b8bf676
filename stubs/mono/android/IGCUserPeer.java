// Stand-in for mono.android.IGCUserPeer of the Mono (Xamarin.Android) runtime.
package mono.android;

/**
 * Implemented by every Java peer of a managed object, so the runtime's garbage collector bridge can
 * keep Java objects reachable from the peer.
 */
public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
