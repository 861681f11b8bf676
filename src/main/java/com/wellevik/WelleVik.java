package com.wellevik;

import android.content.Context;

import com.wellevik.location.LocationManager;
import com.wellevik.push.PushNotificationManager;
import com.wellevik.rules.RulesManager;
import com.wellevik.sync.SyncManager;
import com.wellevik.utils.PackageUtils;

/**
 * <p>Interface to request SDK operations, create WelleVik resources and access created ones.</p>
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class WelleVik {

    /**
     * <p>Returns a boolean value specifying whether SDK has been initialized.</p>
     *
     * @return Flag indicating whether SDK has been initialized.
     */
    public static boolean isInitialized() {
        // The check runs under the controller lock. A true result only says an instance existed at
        // that moment, because another thread may uninitialize right after.
        return WelleVikController.isInitialized();
    }

    /**
     * <p>You can manually initialize Push My Apps SDK by using this method.
     * Make sure to initialize SDK only once by always calling {@link #isInitialized()} before any initialization.</p>
     *
     * <p>This method will attempt to read your Push My Apps account credentials from application's Manifest and should
     * only be used if those values are set.</p>
     *
     * @param context Context that will be used to attach to database and also read SDK initialization necessary information from the application Manifest.
     */
    public static void initialize(Context context) {
        String applicationKey = PackageUtils.getStringMetadata(context, "com.wellevik.application_key");
        String limitedApiKey = PackageUtils.getStringMetadata(context, "com.wellevik.limited_api_key");
        // If either metadata entry is missing or empty, the controller throws NullPointerException
        // before taking its lock. Calling again while already initialized does not throw. It only
        // records an "already initialized" SDK log.
        initialize(context, applicationKey, limitedApiKey);
    }

    /**
     * <p>You can manually initialize Push My Apps SDK by using this method.
     * Make sure to initialize SDK only once by always calling {@link #isInitialized()} before any initialization.</p>
     *
     * @param context        Context that will be used to attach to database and also read SDK initialization necessary information from the application Manifest.
     * @param applicationKey Key of application that will be used for Push My Apps service queries
     * @param limitedApiKey  Limited API key of the application
     */
    public static void initialize(Context context, String applicationKey, String limitedApiKey) {
        // Delegates with a null base API URL. The device manager's credential handling decides
        // what that means.
        WelleVikController.initialize(context, applicationKey, limitedApiKey, null);
    }

    // If construction fails with WelleVikError, the error is logged and not thrown.
    // isInitialized then stays false, and a later call may try again.
    public static void initialize(Context context, String applicationKey, String limitedApiKey, String baseApiUrl) {
        WelleVikController.initialize(context, applicationKey, limitedApiKey, baseApiUrl);
    }

    // Detaches every manager and clears the controller. Until the next initialize, every other
    // method here throws PmaNotInitializedError. Calling this before initializing throws the same
    // error.
    public static void uninitialize() {
        WelleVikController.getInstance().uninitialize();
    }

    /**
     * <p>Manager for channel related requests.</p>
     *
     * @return Channel manager instance.
     */
    public static ChannelManager getChannelManager() {
        // Like the other accessors here, this goes through getInstance, so it throws
        // PmaNotInitializedError when the SDK is not initialized instead of returning null.
        return WelleVikController.getInstance().getChannelManager();
    }

    /**
     * <p>Manager for tag related requests.</p>
     *
     * @return Tag manager instance.
     */
    public static TagManager getTagManager() {
        return WelleVikController.getInstance().getTagManager();
    }

    /**
     * <p>Manager for synchronization of remote resources to local database.</p>
     *
     * @return Synchronization manager instance.
     */
    public static SyncManager getSyncManager() {
        return WelleVikController.getInstance().getSyncManager();
    }

    /**
     * <p>Manager for location services.</p>
     *
     * @return Location manager instance.
     */
    public static LocationManager getLocationManager() {
        return WelleVikController.getInstance().getLocationManager();
    }

    /**
     * <p>SDK log manager instance.</p>
     *
     * @return Log manager instance.
     */
    public static LogManager getLogManager() {
        return WelleVikController.getInstance().getLogManager();
    }

    /**
     * <p>SDK push notification manager instance.</p>
     *
     * @return Push notification manager instance.
     */
    public static PushNotificationManager getPushNotificationManager() {
        return WelleVikController.getInstance().getPushNotificationManager();
    }

    /**
     * <p>Manager of the device properties that targeting rules are evaluated against.</p>
     *
     * @return Rules manager instance.
     */
    public static RulesManager getRulesManager() {
        return WelleVikController.getInstance().getRulesManager();
    }

    /**
     * If device is registered for Push My Apps services, it will have an associated key.
     *
     * This method returns that key if device is registered on Push My Apps services.
     * Otherwise will return NULL.
     *
     * @return key of the device if it is registered on Push My Apps services or NULL otherwise
     */
    public static String getDeviceKey() {
        // The device manager decides whether this is null. Nothing here waits for the device key
        // fetch that starts during initialization.
        return WelleVikController.getInstance().getDeviceManager().getDeviceKey();
    }

    /**
     * <p>Alias can be used to identify user. Value is user entered.</p>
     *
     * @return The alias or NULL if none is set.
     */
    public static String getAlias() {
        return WelleVikController.getInstance().getDeviceManager().getAlias();
    }

    /**
     * <p>Alias can be used to identify user. Value is user entered.</p>
     *
     * @param alias The alias or NULL if none has to be set.
     */
    public static void setAlias(String alias) {
        WelleVikController.getInstance().getDeviceManager().setAlias(alias);
    }

    /**
     * <p>Identifier is a proxy identifier for the user.</p>
     *
     * @return The identifier or NULL if none is set.
     */
    public static String getIdentifier() {
        return WelleVikController.getInstance().getDeviceManager().getIdentifier();
    }

    /**
     * <p>Identifier is a proxy identifier for the user.</p>
     *
     * @param identifier The identifier or NULL if none has to be set.
     */
    public static void setIdentifier(String identifier) {
        WelleVikController.getInstance().getDeviceManager().setIdentifier(identifier);
    }

    /**
     * <p>Get the generated Google push notifications registration identifier.</p>
     *
     * @return Registration ID for Google push notifications or NULL if a registration is not available.
     */
    public static String getGcmToken() {
        return WelleVikController.getInstance().getPushNotificationManager().getGcmToken();
    }

    /**
     * <p>Returns the Push My Apps application key.</p>
     *
     * @return Push My Apps application key
     */
    public static String getApplicationKey() {
        return WelleVikController.getInstance().getDeviceManager().getApplicationKey();
    }

    /**
     * <p>Returns the Push My Apps limited API key.</p>
     *
     * @return Push My Apps limited API key
     */
    public static String getLimitedApiKey() {
        return WelleVikController.getInstance().getDeviceManager().getLimitedApiKey();
    }

    /**
     * <p>Returns last MSISDN number stored in the instance.</p>
     *
     * @return the MSISDN number.
     */
    public static String getMsisdn() {
        return WelleVikController.getInstance().getDeviceManager().getMsisdn();
    }

    /**
     * <p>Send a verification PIN to a given MSISDN number.</p>
     *
     * @param msisdn The MSISDN number to send the PIN to.
     */
    public static void sendMsisdnVerificationPin(String msisdn) {
        // The one-argument overloads pass a null callback, so the caller gets no report of success
        // or failure.
        sendMsisdnVerificationPin(msisdn, null);
    }

    /**
     * <p>Send a verification PIN to a given MSISDN number.</p>
     *
     * @param msisdn   The MSISDN number to send the PIN to.
     * @param callback A {@link ResultCallback} instance that would have to be notified when this operation succeeds or fails.
     */
    public static void sendMsisdnVerificationPin(String msisdn, ResultCallback<String> callback) {
        WelleVikController.getInstance().getDeviceManager().sendMsisdnVerificationPin(msisdn, callback);
    }

    /**
     * <p>This method will send the PIN received on a device and the MSISDN to verify ownership.</p>
     *
     * @param code   The code sent by the application to the end-user's device.
     * @param msisdn The phone number associated to the device that should receive the PIN code.
     */
    public static void verifyMsisdn(String msisdn, String code) {
        verifyMsisdn(msisdn, code, null);
    }

    /**
     * <p>This method will send the PIN received on a device and the MSISDN to verify ownership.</p>
     *
     * @param code     The code sent by the application to the end-user's device.
     * @param msisdn   The phone number associated to the device that should receive the PIN code.
     * @param callback A {@link Callback} instance notified when this operation succeeds or fails.
     */
    public static void verifyMsisdn(String msisdn, String code, Callback callback) {
        WelleVikController.getInstance().getDeviceManager().verifyMsisdn(msisdn, code, callback);
    }

    /**
     * <p>This method will remove the phone number stored for the current instance.</p>
     */
    public static void removeMsisdn() {
        removeMsisdn(null);
    }

    /**
     * <p>This method will remove the phone number stored for the current instance.</p>
     *
     * @param callback A {@link Callback} instance notified when this operation succeeds or fails.
     */
    public static void removeMsisdn(Callback callback) {
        WelleVikController.getInstance().getDeviceManager().removeMsisdn(callback);
    }

    /**
     * Returns base service URL used for SDK request.
     *
     * @return API's URL.
     */
    public static String getBaseApiUrl() {
        return WelleVikController.getInstance().getDeviceManager().getBaseApiUrl();
    }

    /**
     * <p>Copies the SDK database to external storage.</p>
     *
     * @return Whether the database was copied.
     */
    private static boolean copyDbToExternalStorage() {
        // The result is the database manager's own success flag. Nothing here checks storage state
        // or permissions.
        return WelleVikController.getInstance().getDatabaseManager().copyToExternalStorage();
    }

}
