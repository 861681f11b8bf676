// Stand-in for co.mobiwise.library.media.MediaListener of the radio player library.
package co.mobiwise.library.media;

/**
 * Hears the media player's state.
 */
public interface MediaListener {

    void onMediaLoading();

    void onMediaStarted(int p0, int p1);

    void onMediaStopped();
}
