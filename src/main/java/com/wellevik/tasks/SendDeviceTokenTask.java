/*
 * Uploads a push token for the current device and succeeds with no result value. The application
 * and device keys are read from the device manager when the request is built. The response must be
 * 2xx, with a body whose data carries a non-empty token.
 */
package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.SendDeviceTokenRequest;
import com.wellevik.models.network.SendDeviceTokenResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SendDeviceTokenTask extends NetworkTask<SendDeviceTokenResponse, Void> {

    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private String mGcmToken;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public SendDeviceTokenTask(
            WelleVikController controller,
            String gcmToken) {

        super(controller);

        // Both null and "" are rejected before any request can be built.
        if (TextUtils.isEmpty(gcmToken)) {
            throw new NullPointerException("Argument [gcmToken] cannot be NULL or empty.");
        }
        mGcmToken = gcmToken;
    }


    /*****************************************************************
    /* API CALLS
    /*****************************************************************/

    @Override
    protected Call<SendDeviceTokenResponse> onRequest() {
        // Keys are read at execution time, so a device key stored after construction is still
        // used.
        return getNetworkManager().getDevicesResource()
                .sendDeviceToken(
                        getController().getDeviceManager().getApplicationKey(),
                        getController().getDeviceManager().getDeviceKey(),
                        new SendDeviceTokenRequest(mGcmToken)
                );
    }

    @Override
    protected void onResponse(Response<SendDeviceTokenResponse> response) {
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";
            // A 404 is passed to failTask() as a PmaDeviceDeletedError throwable, so callers can
            // recognise a deleted device. Any other non-2xx code gets a PmaNetworkError built from
            // msg.
            if (response.code() == 404) {
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }

            return;
        }

        SendDeviceTokenResponse sendDeviceTokenResponse = response.body();
        if (sendDeviceTokenResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        if (sendDeviceTokenResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        // The echoed token is only checked for being non-empty. Its value is not stored or
        // returned.
        String gcmToken = sendDeviceTokenResponse.getData().getToken();
        if (TextUtils.isEmpty(gcmToken)) {
            failTask("Response body does not provide a valid GCM token.");
            return;
        }

        // The result type is Void, so null is the only possible value, and the callback receives
        // onSuccess(null).
        finishTask(null);
    }
}
