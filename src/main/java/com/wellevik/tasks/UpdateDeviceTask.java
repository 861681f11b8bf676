/*
 * Re-sends the current registration details for an already registered device and succeeds with no
 * result value. onRequest() builds the same DeviceRegistrationRequest fields as registration, but
 * sends them to updateDevice with the application and device keys from the device manager.
 * onResponse() maps 404 to a device-deleted error and other non-2xx codes to a network error. A
 * 2xx response only needs a non-null body.
 */
package com.wellevik.tasks;

import android.content.Context;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.DeviceRegistrationRequest;
import com.wellevik.models.network.DeviceRegistrationResponse;
import com.wellevik.utils.DeviceUtils;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateDeviceTask extends NetworkTask<DeviceRegistrationResponse, Void> {

    private static final String PLATFORM = "android";


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public UpdateDeviceTask(WelleVikController controller) {
        super(controller);
    }


    /*****************************************************************
    /* API CALLS
    /*****************************************************************/

    @Override
    protected Call<DeviceRegistrationResponse> onRequest() {

        // Device and package details are read when the task runs, so the update reflects the state
        // at execution time.
        Context context = getController().getApplicationContext();

        DeviceRegistrationRequest request = new DeviceRegistrationRequest(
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

        // Both keys come from the device manager, so a device key must already be stored before
        // this task runs.
        return getNetworkManager().getDevicesResource()
                .updateDevice(
                        getController().getDeviceManager().getApplicationKey(),
                        getController().getDeviceManager().getDeviceKey(),
                        request
                );
    }

    @Override
    protected void onResponse(Response<DeviceRegistrationResponse> response) {
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";
            // A 404 becomes a PmaDeviceDeletedError failure reason. Any other non-2xx code is
            // wrapped in a PmaNetworkError.
            if (response.code() == 404) {
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }

            return;
        }

        // Only a missing body fails. The data part is not checked because nothing from it is used.
        DeviceRegistrationResponse deviceRegistrationResponse = response.body();
        if (deviceRegistrationResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        // The result type is Void, so success always reports null.
        finishTask(null);
    }
}
