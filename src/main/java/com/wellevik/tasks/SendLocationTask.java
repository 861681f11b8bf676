/*
 * Posts a location's latitude and longitude for the current device. The outcome depends only on
 * the HTTP status: any 2xx response finishes the task with a null result, and the body is never
 * read.
 */
package com.wellevik.tasks;

import android.location.Location;

import com.wellevik.WelleVikController;
import com.wellevik.models.network.DeviceLocationRequest;
import com.wellevik.models.network.DeviceLocationResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SendLocationTask extends NetworkTask<DeviceLocationResponse, Void> {

    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private Location mLocation;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public SendLocationTask(WelleVikController controller, Location location) {
        super(controller);

        if (location == null) {
            throw new NullPointerException("Argument [location] cannot be NULL.");
        }
        mLocation = location;
    }


    /*****************************************************************
    /* API CALLS
    /*****************************************************************/

    @Override
    protected Call<DeviceLocationResponse> onRequest() {
        // Both keys are read from the device manager when the task runs, not when it is
        // constructed.
        String applicationKey = getController().getDeviceManager().getApplicationKey();
        String deviceKey = getController().getDeviceManager().getDeviceKey();

        // Only latitude and longitude are copied into the request. Other Location data, such as
        // accuracy or time, is not sent.
        return getController().getNetworkManager().getDevicesResource()
                .sendDeviceLocation(applicationKey, deviceKey,
                        new DeviceLocationRequest(mLocation.getLatitude(), mLocation.getLongitude())
                );
    }

    @Override
    protected void onResponse(Response<DeviceLocationResponse> response) {
        if (response.isSuccessful()) {
            finishTask(null);

        } else {
            // 404 is not special-cased here, so a missing device is reported as a plain
            // PmaNetworkError.
            failTask("Received unexpected Status Code [" + response.code() + "].");
        }
    }
}
