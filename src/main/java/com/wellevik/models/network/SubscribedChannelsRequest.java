/*
 * Request body that sends a list of channel names under the JSON key "channels". toString prints
 * the names inside brackets.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubscribedChannelsRequest implements Serializable {

    @SerializedName("channels")
    private List<String> mChannels;

    public SubscribedChannelsRequest(List<String> channels) {
        mChannels = channels;
    }

    public List<String> getChannels() {
        return mChannels;
    }

    public void setChannels(List<String> channels) {
        mChannels = channels;
    }

    /**
     * A null or empty list prints "channels=[]". Names are appended with no separator, so ["news",
     * "sport"] prints "channels=[newssport]".
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("channels=[");

        if (getChannels() != null && !getChannels().isEmpty()) {
            for (String channel : getChannels()) {
                string.append(channel);
            }
        }

        string.append("]");

        return string.toString();
    }
}
