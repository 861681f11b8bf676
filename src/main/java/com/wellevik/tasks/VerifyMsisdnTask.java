/*
 * Submits a phone number together with a code for the current device, and yields the MSISDN the
 * server returns on success. Keys come from the device manager when the request is built.
 * onResponse() maps 404 to a device-deleted error and maps other non-2xx codes or missing body
 * parts to network failures. It also requires a non-empty MSISDN in the data.
 */
package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.VerifyMsisdnRequest;
import com.wellevik.models.network.VerifyMsisdnResponse;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyMsisdnTask extends NetworkTask<VerifyMsisdnResponse, String> {

    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private String mMsisdn;
    private String mCode;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public VerifyMsisdnTask(
            WelleVikController controller,
            String msisdn,
            String code) {

        super(controller);

        // Each argument is checked separately, so the message names whichever one was null or
        // empty.
        if (TextUtils.isEmpty(msisdn)) {
            throw new NullPointerException("Argument [msisdn] cannot be NULL or empty.");
        }
        if (TextUtils.isEmpty(code)) {
            throw new NullPointerException("Argument [code] cannot be NULL or empty.");
        }

        mMsisdn = msisdn;
        mCode = code;
    }


    /*****************************************************************
    /* API CALLS
    /*****************************************************************/

    @Override
    protected Call<VerifyMsisdnResponse> onRequest() {
        // The code and number are sent together in one VerifyMsisdnRequest.
        return getNetworkManager().getDevicesResource()
                .verifyMsisdn(
                        getController().getDeviceManager().getApplicationKey(),
                        getController().getDeviceManager().getDeviceKey(),
                        new VerifyMsisdnRequest(mMsisdn, mCode)
                );
    }

    @Override
    protected void onResponse(Response<VerifyMsisdnResponse> response) {
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";
            // A 404 becomes a PmaDeviceDeletedError failure reason. Any other non-2xx code is
            // wrapped in a PmaNetworkError carrying msg.
            if (response.code() == 404) {
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }

            return;
        }

        VerifyMsisdnResponse verifyMsisdnResponse = response.body();
        if (verifyMsisdnResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // A body without its data part counts as corrupt, the same as a missing body.
        if (verifyMsisdnResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        // The result is the server's value, not mMsisdn, and the two are not compared.
        String msisdn = verifyMsisdnResponse.getData().getMsisdn();
        if (TextUtils.isEmpty(msisdn)) {
            failTask("Response body does not provide a valid MSISDN.");
            return;
        }

        finishTask(msisdn);
    }
}
