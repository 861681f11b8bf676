/*
 * Gson target for the reply to DevicesResource.sendDeviceToken.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;

/**
 * The server echoes the stored push token under "data".
 */
public class SendDeviceTokenResponse extends BaseResponse implements Serializable {

    /**
     * Null when the reply body has no data object, so callers check getData() before reading the
     * token.
     */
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
