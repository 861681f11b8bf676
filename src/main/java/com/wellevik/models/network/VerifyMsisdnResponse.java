/*
 * Reply model for an msisdn verification. It extends BaseResponse and adds a "data" object that
 * echoes back the verified number.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;

public class VerifyMsisdnResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    public VerifyMsisdnResponse() {
    }

    /**
     * Passes the status to BaseResponse's constructor and attaches the data object.
     */
    public VerifyMsisdnResponse(String status, Data data) {
        super(status);
        mData = data;
    }

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
    }

    /**
     * Shows only the data part: "data=[NULL]" when it is absent, otherwise "data=[msisdn=...]".
     * The inherited status is not included.
     */
    @Override
    public String toString() {
        return "data=[" + (getData() != null ? getData().toString() : "NULL") + "]";
    }

    /**
     * Has no setter, so mMsisdn is filled only when Gson parses a reply.
     */
    public class Data implements Serializable {

        @SerializedName("msisdn")
        private String mMsisdn;

        public String getMsisdn() {
            return mMsisdn;
        }

        @Override
        public String toString() {
            return "msisdn=" + getMsisdn();
        }
    }
}
