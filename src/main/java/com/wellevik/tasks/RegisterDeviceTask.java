/*
 * Registers this device with the backend under the application key given to the constructor, and
 * yields the device key the server assigns. onRequest() gathers device, network and package
 * details into a DeviceRegistrationRequest and returns the registerDevice Call. onResponse()
 * accepts only a 2xx response whose body, data and key are all present, and fails the task
 * otherwise.
 */
package com.wellevik.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.models.network.DeviceRegistrationRequest;
import com.wellevik.models.network.DeviceRegistrationResponse;
import com.wellevik.utils.DeviceUtils;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterDeviceTask extends NetworkTask<DeviceRegistrationResponse, String> {

    private static final String PLATFORM = "android";


    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private String  mApplicationKey;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public RegisterDeviceTask(
            WelleVikController controller,
            String applicationKey) {

        // super() runs first, so a null controller is reported before the key is checked.
        super(controller);

        // Both null and "" throw NullPointerException.
        if (TextUtils.isEmpty(applicationKey)) {
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        mApplicationKey = applicationKey;
    }


    /*****************************************************************
    /* API CALLS
    /*****************************************************************/

    @Override
    protected Call<DeviceRegistrationResponse> onRequest() {

        // Device and package details are read when the task runs, not when it is constructed, so
        // they reflect the state at execution time.
        Context context = getController().getApplicationContext();

        DeviceRegistrationRequest requestData = new DeviceRegistrationRequest(
                PLATFORM,
                getController().getDeviceManager().getAlias(),
                getController().getDeviceManager().getIdentifier(),
                DeviceUtils.getTimeZone(),
                DeviceUtils.getLocale(),
                DeviceUtils.getManufacturer(),
                DeviceUtils.getModel(),
                DeviceUtils.getImei(context),
                DeviceUtils.getWifiStatus(context),
                DeviceUtils.getMobileNetworkStatus(context),
                getController().getVersion(),
                PackageUtils.getAppPackageName(context),
                String.valueOf(PackageUtils.getAppVersionCode(context)),
                PackageUtils.getAppVersion(context),
                DeviceUtils.getAndroidId(context),
                DeviceUtils.getNetworkOperatorName(context),
                DeviceUtils.getNetworkCountryIso(context),
                DeviceUtils.getAndroidVersionRelease(),
                NotificationUtils.isNotificationsEnabled(context),
                true
        );

        // Sends the application key from the constructor, not one read from the device manager.
        return getController().getNetworkManager().getDevicesResource()
                .registerDevice(mApplicationKey, requestData);
    }

    @Override
    protected void onResponse(Response<DeviceRegistrationResponse> response) {
        // Any status outside 200–299 fails; for example, 404 gives "Received unexpected Status
        // Code [404].". There is no device-deleted case here, so every such failure is wrapped in
        // a PmaNetworkError.
        if (!response.isSuccessful()) {
            failTask("Received unexpected Status Code [" + response.code() + "].");
            return;
        }

        DeviceRegistrationResponse deviceRegistrationResponse = response.body();
        if (deviceRegistrationResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        if (deviceRegistrationResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        // The server's key becomes the task result, and an empty string is treated the same as a
        // missing key.
        String deviceKey = deviceRegistrationResponse.getData().getKey();
        if (TextUtils.isEmpty(deviceKey)) {
            failTask("Response body does not provide a valid Device Key.");
            return;
        }

        finishTask(deviceKey);
    }
}
