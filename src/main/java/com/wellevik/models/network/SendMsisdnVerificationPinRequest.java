/*
 * Request body that carries a single phone number under the JSON key "msisdn". It has no setter,
 * so the value stays fixed after construction, and toString prints "msisdn=" followed by that
 * value.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendMsisdnVerificationPinRequest implements Serializable {

    @SerializedName("msisdn")
    private String mMsisdn;

    public SendMsisdnVerificationPinRequest(String msisdn) {
        mMsisdn = msisdn;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    @Override
    public String toString() {
        return "msisdn=" + getMsisdn();
    }
}
