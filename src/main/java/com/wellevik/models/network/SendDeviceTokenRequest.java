/*
 * JSON body of DevicesResource.sendDeviceToken, which Gson writes as a single token field.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendDeviceTokenRequest implements Serializable {

    @SerializedName("token")
    private String mToken;

    public SendDeviceTokenRequest(String token) {
        mToken = token;
    }
}
