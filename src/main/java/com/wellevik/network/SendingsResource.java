/*
 * Declares the call that reports push notification statuses for a device.
 */
package com.wellevik.network;

import com.wellevik.models.network.SendingsStatusRequest;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Push notification report calls of the WelleVik API.
 */
public interface SendingsResource {

    /**
     * The only path here without applications/{applicationKey}, so it needs just the device key.
     * The reply is a raw ResponseBody.
     */
    @POST("devices/{deviceKey}/sendings")
    Call<ResponseBody> reportSendingsStatus(@Path("deviceKey") String deviceKey,
                                            @Body SendingsStatusRequest request);
}
