/*
 * Gson target for the reply to DevicesResource.sendTags.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.Map;

/**
 * The server returns the device's tags as stored after the upload.
 */
public class SendTagsResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public class Data implements Serializable {

        /**
         * Gson reads the tags JSON object into a Map from tag key to value, so each key appears
         * once. The field is null when tags is absent.
         */
        @SerializedName("tags")
        private Map<String, String> mTags;

        public Map<String, String> getTags() {
            return mTags;
        }
    }
}
