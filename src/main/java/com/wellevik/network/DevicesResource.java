/*
 * Declares the Retrofit calls on one device under an application: registration and update, push
 * token, location, msisdn and tags. Each method only builds a Call; nothing is sent until execute
 * or enqueue, and each Call can run once. @Path values are URL-encoded into the path, and @Body
 * objects go through the converter of the Retrofit instance that creates this interface. Paths
 * have no leading slash, because Retrofit resolves a leading slash against the host root instead
 * of the base URL's path.
 */
package com.wellevik.network;

import com.wellevik.models.network.DeviceLocationRequest;
import com.wellevik.models.network.DeviceLocationResponse;
import com.wellevik.models.network.DeviceRegistrationRequest;
import com.wellevik.models.network.DeviceRegistrationResponse;
import com.wellevik.models.network.GetDeviceResponse;
import com.wellevik.models.network.SendDeviceTokenRequest;
import com.wellevik.models.network.SendDeviceTokenResponse;
import com.wellevik.models.network.SendMsisdnVerificationPinRequest;
import com.wellevik.models.network.SendMsisdnVerificationPinResponse;
import com.wellevik.models.network.SendTagsRequest;
import com.wellevik.models.network.SendTagsResponse;
import com.wellevik.models.network.VerifyMsisdnRequest;
import com.wellevik.models.network.VerifyMsisdnResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Device calls of the WelleVik API. Paths are relative to the stored base API URL.
 */
public interface DevicesResource {

    /**
     * The only call here without a deviceKey path segment. Its request body type is shared with
     * updateDevice.
     */
    @POST("applications/{applicationKey}/devices")
    Call<DeviceRegistrationResponse> registerDevice(@Path("applicationKey") String applicationKey,
                                                    @Body DeviceRegistrationRequest request);

    /**
     * A GET on the device itself; GetDeviceResponse exposes only the device's token.
     */
    @GET("applications/{applicationKey}/devices/{deviceKey}")
    Call<GetDeviceResponse> getDevice(@Path("applicationKey") String applicationKey,
                                      @Path("deviceKey") String deviceKey);

    /**
     * A PUT to the same path as getDevice, with the same request and response types as
     * registerDevice.
     */
    @PUT("applications/{applicationKey}/devices/{deviceKey}")
    Call<DeviceRegistrationResponse> updateDevice(@Path("applicationKey") String applicationKey,
                                                  @Path("deviceKey") String deviceKey,
                                                  @Body DeviceRegistrationRequest request);

    /**
     * Declared as Call<ResponseBody>, so no converter parses the reply. The caller gets the raw
     * body and must close it.
     */
    @DELETE("applications/{applicationKey}/devices/{deviceKey}")
    Call<ResponseBody> deleteDevice(@Path("applicationKey") String applicationKey,
                                    @Path("deviceKey") String deviceKey);

    /**
     * A PUT on the device's token path, with SendDeviceTokenRequest as the JSON body.
     */
    @PUT("applications/{applicationKey}/devices/{deviceKey}/token")
    Call<SendDeviceTokenResponse> sendDeviceToken(@Path("applicationKey") String applicationKey,
                                                  @Path("deviceKey") String deviceKey,
                                                  @Body SendDeviceTokenRequest request);

    /**
     * A DELETE on the same token path that sendDeviceToken writes. It has no body and returns a
     * raw ResponseBody.
     */
    @DELETE("applications/{applicationKey}/devices/{deviceKey}/token")
    Call<ResponseBody> deleteDeviceToken(@Path("applicationKey") String applicationKey,
                                         @Path("deviceKey") String deviceKey);

    /**
     * Each call posts one fix as lat and lon. The reply carries only a status.
     */
    @POST("applications/{applicationKey}/devices/{deviceKey}/locations")
    Call<DeviceLocationResponse> sendDeviceLocation(@Path("applicationKey") String applicationKey,
                                                    @Path("deviceKey") String deviceKey,
                                                    @Body DeviceLocationRequest request);

    /**
     * Shares the msisdn path prefix with verifyMsisdn and deleteMsisdn, but each of them has its
     * own request and response types.
     */
    @POST("applications/{applicationKey}/devices/{deviceKey}/msisdn/pin")
    Call<SendMsisdnVerificationPinResponse> sendMsisdnVerificationPin(@Path("applicationKey") String applicationKey,
                                                                      @Path("deviceKey") String deviceKey,
                                                                      @Body SendMsisdnVerificationPinRequest request);

    @POST("applications/{applicationKey}/devices/{deviceKey}/msisdn/verify")
    Call<VerifyMsisdnResponse> verifyMsisdn(@Path("applicationKey") String applicationKey,
                                            @Path("deviceKey") String deviceKey,
                                            @Body VerifyMsisdnRequest request);

    /**
     * A DELETE with no body that, like the other DELETE calls, returns a raw ResponseBody.
     */
    @DELETE("applications/{applicationKey}/devices/{deviceKey}/msisdn")
    Call<ResponseBody> deleteMsisdn(@Path("applicationKey") String applicationKey,
                                    @Path("deviceKey") String deviceKey);

    /**
     * A PUT of the device's tags; SendTagsResponse returns them as a map keyed by tag key.
     */
    @PUT("applications/{applicationKey}/devices/{deviceKey}/tags")
    Call<SendTagsResponse> sendTags(@Path("applicationKey") String applicationKey,
                                    @Path("deviceKey") String deviceKey,
                                    @Body SendTagsRequest request);
}
