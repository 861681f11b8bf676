/*
 * Fetches one device's record from the server for the given application and device keys and makes
 * the parsed response the task result. Both keys are checked in the constructor, so no task is
 * built without them. onRequest builds the call, and onResponse turns its outcome into success or
 * failure.
 */
package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.GetDeviceResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GetDeviceTask extends NetworkTask<GetDeviceResponse, GetDeviceResponse> {

    /* MEMBERS */

    /* Device Application key */
    private String mApplicationKey;

    /**
     * Device Key.
     */
    private String mDeviceKey;

    /* METHODS */

    /* Construction */

    public GetDeviceTask(WelleVikController welleVikController, String applicationKey, String deviceKey) {
        super(welleVikController);

        // Check for NULL
        if (TextUtils.isEmpty(applicationKey)) {
            // An empty string is rejected just like null, both as NullPointerException, and the
            // application key is checked before the device key.
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        this.mApplicationKey = applicationKey;

        // Check for NULL
        if (TextUtils.isEmpty(deviceKey)) {
            throw new NullPointerException("Argument [deviceKey] cannot be NULL or empty.");
        }
        this.mDeviceKey = deviceKey;
    }

    /* Inheritance */

    @Override
    protected Call<GetDeviceResponse> onRequest() {
        return getNetworkManager().getDevicesResource().getDevice(this.mApplicationKey, this.mDeviceKey);
    }

    @Override
    protected void onResponse(Response<GetDeviceResponse> response) {
        // Any code outside 2xx fails. Only 404 carries PmaDeviceDeletedError, so a 500, for
        // example, fails with a plain message.
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";

            if (response.code() == 404) {
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }
        } else {
            // Get the response body
            final GetDeviceResponse getDeviceResponse = response.body();

            // A 2xx reply still fails when the body is missing or its data is null, so finishTask
            // is reached only with non-null data.
            if (getDeviceResponse == null) {
                failTask("Response body is empty or corrupt.");
            } else if (getDeviceResponse.getData() == null) {
                failTask("Response body is empty or corrupt.");
            } else {
                // Complete the task
                finishTask(getDeviceResponse);
            }
        }
    }
}
