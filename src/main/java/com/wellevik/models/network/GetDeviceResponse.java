package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;

/**
 * Device details from the server. Only the push token under "data" is read.
 */
public class GetDeviceResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public class Data implements Serializable {

        @SerializedName("token")
        private String mToken;

        public String getToken() {
            return mToken;
        }
    }
}
