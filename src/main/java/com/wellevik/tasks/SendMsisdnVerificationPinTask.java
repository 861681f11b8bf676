/*
 * Asks the backend to send a verification PIN to a phone number for the current device, and yields
 * the MSISDN the server reports back. The request carries the application and device keys taken
 * from the device manager at execution time. onResponse() maps 404 to a device-deleted error and
 * maps other non-2xx codes or missing body parts to network failures. It also requires a non-empty
 * MSISDN in the data.
 */
package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.SendMsisdnVerificationPinRequest;
import com.wellevik.models.network.SendMsisdnVerificationPinResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SendMsisdnVerificationPinTask extends NetworkTask<SendMsisdnVerificationPinResponse, String> {

    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private String mMsisdn;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public SendMsisdnVerificationPinTask(
            WelleVikController controller,
            String msisdn) {

        super(controller);

        // Both null and "" throw NullPointerException.
        if (TextUtils.isEmpty(msisdn)) {
            throw new NullPointerException("Argument [msisdn] cannot be NULL or empty.");
        }
        mMsisdn = msisdn;
    }


    /*****************************************************************
    /* API CALLS
    /*****************************************************************/

    @Override
    protected Call<SendMsisdnVerificationPinResponse> onRequest() {
        return getNetworkManager().getDevicesResource()
                .sendMsisdnVerificationPin(
                        getController().getDeviceManager().getApplicationKey(),
                        getController().getDeviceManager().getDeviceKey(),
                        new SendMsisdnVerificationPinRequest(mMsisdn)
                );
    }

    @Override
    protected void onResponse(Response<SendMsisdnVerificationPinResponse> response) {
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";
            // A 404 becomes a PmaDeviceDeletedError failure reason. Other non-2xx codes are
            // wrapped in a PmaNetworkError carrying msg.
            if (response.code() == 404) {
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }

            return;
        }

        SendMsisdnVerificationPinResponse sendMsisdnVerificationPinResponse = response.body();
        if (sendMsisdnVerificationPinResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // A body without its data part is treated the same as a missing body.
        if (sendMsisdnVerificationPinResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        // The result is the server's value, not mMsisdn, and the two are not compared.
        String msisdn = sendMsisdnVerificationPinResponse.getData().getMsisdn();
        if (TextUtils.isEmpty(msisdn)) {
            failTask("Response body does not provide a valid MSISDN.");
            return;
        }

        finishTask(msisdn);
    }
}
