/*
 * Asks the server to remove the MSISDN stored for this device, using the application and device
 * keys read from the device manager when the request is built. Only 204 counts as success, with a
 * null result. A 404 fails with PmaDeviceDeletedError as the cause, and any other code fails with
 * that code in the message.
 */
package com.wellevik.tasks;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DeleteMsisdnTask extends NetworkTask<ResponseBody, Void> {

    /**
     * @param welleVikController controller providing the network and device managers
     */
    public DeleteMsisdnTask(WelleVikController welleVikController) {
        super(welleVikController);
    }

    @Override
    protected Call<ResponseBody> onRequest() {
        return getController().getNetworkManager()
            .getDevicesResource()
            .deleteMsisdn(getController().getDeviceManager().getApplicationKey(),
                getController().getDeviceManager().getDeviceKey());
    }

    @Override
    protected void onResponse(Response<ResponseBody> response) {
        if (response.code() == 204) {
            finishTask(null);
        } else if (response.code() == 404) {
            failTask("Device not found.", new PmaDeviceDeletedError());
        } else {
            failTask("Received unexpected Status Code [" + response.code() + "].");
        }
    }
}
