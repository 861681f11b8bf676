/*
 * On attach, builds one OkHttp client and one Retrofit instance from the DeviceManager's base API
 * URL and Limited API Key, then creates the three resource interfaces from them. The resource
 * getters return null until an attach finds a stored URL, and stay null when none is stored.
 * isConnectedToInternet checks the active network through ConnectivityManager.
 */
package com.wellevik.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellevik.AbstractModuleManager;
import com.wellevik.DeviceManager;
import com.wellevik.WelleVikController;
import com.wellevik.utils.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit resources of the WelleVik API on the stored base API URL. Every request
 * carries the stored Limited API Key in the HEADER_LIMITED_API_KEY header.
 */
public class NetworkManager extends AbstractModuleManager {

    public static final String HEADER_LIMITED_API_KEY = "X-Limited-Api-Key";

    private DevicesResource  mDevicesResource;
    private ChannelsResource mChannelsResource;
    private SendingsResource mSendingsResource;

    /**
     * Attached only after the credentials are stored or validated, so a base API URL is normally
     * stored. Without one no resources are built.
     */
    @Override
    public void onAttach(WelleVikController welleVikController) {
        super.onAttach(welleVikController);

        DeviceManager deviceManager = welleVikController.getDeviceManager();
        String baseApiUrl = deviceManager.getBaseApiUrl();
        if (TextUtils.isEmpty(baseApiUrl)) {
            return;
        }

        // Read once here and captured by the interceptor, so a key stored later is only sent after
        // the next attach.
        final String limitedApiKey = deviceManager.getLimitedApiKey();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // header() replaces any existing value of that name instead of adding a
                        // second header.
                        Request request = chain.request().newBuilder()
                                .header(HEADER_LIMITED_API_KEY, limitedApiKey)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // baseUrl throws IllegalArgumentException for an unparseable URL or one whose path does
        // not end in '/'. The shared Gson from JsonParser both writes request bodies and parses
        // replies, so the @SerializedName names apply in both directions.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseApiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JsonParser.getGson()))
                .build();

        // All three resources share one client, so every request passes through the key
        // interceptor.
        mDevicesResource = retrofit.create(DevicesResource.class);
        mChannelsResource = retrofit.create(ChannelsResource.class);
        mSendingsResource = retrofit.create(SendingsResource.class);
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getController()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading network state requires the ACCESS_NETWORK_STATE permission. getActiveNetworkInfo
        // returns null when no network is active, and a network that is still connecting counts as
        // not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    public DevicesResource getDevicesResource() {
        return mDevicesResource;
    }

    public ChannelsResource getChannelsResource() {
        return mChannelsResource;
    }

    public SendingsResource getSendingsResource() {
        return mSendingsResource;
    }
}
