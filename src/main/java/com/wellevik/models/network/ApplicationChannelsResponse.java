/*
 * Gson target for the reply to ChannelsResource.getApplicationChannels.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The names of all channels of the application, under "data".
 */
public class ApplicationChannelsResponse extends BaseResponse implements Serializable {

    /**
     * Gson fills this field by reflection and leaves it null when the body has no data object, so
     * callers check getData() first.
     */
    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public class Data implements Serializable {

        @SerializedName("channels")
        private List<String> mChannels;

        public List<String> getChannels() {
            return mChannels;
        }
    }
}
