package com.wellevik.network;

import com.wellevik.models.network.ApplicationChannelsResponse;
import com.wellevik.models.network.SubscribedChannelsRequest;
import com.wellevik.models.network.SubscribedChannelsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Channel calls of the WelleVik API.
 */
public interface ChannelsResource {

    /**
     * A null eTag sends no If-None-Match header, so the server always answers with the full list.
     */
    @GET("applications/{applicationKey}/channels")
    Call<ApplicationChannelsResponse> getApplicationChannels(@Header("If-None-Match") String eTag,
                                                             @Path("applicationKey") String applicationKey);

    @PUT("applications/{applicationKey}/devices/{deviceKey}/channels")
    Call<SubscribedChannelsResponse> sendSubscribedChannels(@Path("applicationKey") String applicationKey,
                                                            @Path("deviceKey") String deviceKey,
                                                            @Body SubscribedChannelsRequest request);
}
