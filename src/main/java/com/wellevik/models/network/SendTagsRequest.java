/*
 * Request body that sends a String-to-String map under the JSON key "tags". toString lists each
 * entry for logging.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class SendTagsRequest implements Serializable {

    @SerializedName("tags")
    private Map<String, String> mTags;

    public SendTagsRequest(Map<String, String> tags) {
        mTags = tags;
    }

    /**
     * Reads mTags without a null check, so the map must be non-null here. Entries follow the map's
     * iteration order and are not separated: {a=1, b=2} gives "tags=[[Key=a, Value=1][Key=b,
     * Value=2]]".
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("tags=[");
        for (Map.Entry<String, String> entry : mTags.entrySet()) {
            string.append("[");
            string.append("Key=" + entry.getKey() + ", ");
            string.append("Value=" + entry.getValue() + "]");
        }
        string.append("]");

        return string.toString();
    }
}
