/*
 * Request body that sends a phone number and a PIN under "msisdn" and "pin". There are no setters,
 * so both values stay fixed after construction.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyMsisdnRequest implements Serializable {

    @SerializedName("msisdn")
    private String mMsisdn;

    @SerializedName("pin")
    private String mPin;

    public VerifyMsisdnRequest(String msisdn, String pin) {
        mMsisdn = msisdn;
        mPin = pin;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getPin() {
        return mPin;
    }

    /**
     * Prints both values as they are, for example "msisdn=123,pin=4567", so the PIN appears in any
     * log that uses this text.
     */
    @Override
    public String toString() {
        String msisdnText = "msisdn=" + getMsisdn();
        String pinText = ",pin=" + getPin();

        return msisdnText + pinText;
    }
}
