// Stand-in for co.mobiwise.library.radio.RadioListener of the radio player library.
package co.mobiwise.library.radio;

/**
 * Hears the radio player's state.
 */
public interface RadioListener {

    void onError();

    void onMetaDataReceived(String p0, String p1);

    void onRadioConnected();

    void onRadioLoading();

    void onRadioStarted();

    void onRadioStopped();
}
