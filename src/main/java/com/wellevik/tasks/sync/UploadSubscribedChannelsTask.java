/*
 * Sends the names of the given subscribed channels to the server, keyed by the application key and
 * the device key, and finishes with no result on any successful reply. A 404 reply fails the task
 * with a PmaDeviceDeletedError attached. Any other failing code fails with only the message.
 */
package com.wellevik.tasks.sync;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.models.network.SubscribedChannelsRequest;
import com.wellevik.models.network.SubscribedChannelsResponse;
import com.wellevik.tasks.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task to sync the device's subscribed channels with the server.
 */
public class UploadSubscribedChannelsTask extends NetworkTask<SubscribedChannelsResponse, Void> {

    /**
     * Read only in onRequest, which iterates it, so it must not be null by then.
     */
    private List<SubscribedChannel> mSubscribedChannels;

    public UploadSubscribedChannelsTask(WelleVikController controller, List<SubscribedChannel> subscribedChannels) {
        super(controller);

        mSubscribedChannels = subscribedChannels;
    }

    @Override
    protected Call<SubscribedChannelsResponse> onRequest() {
        // Only the names are sent. They keep the list's order, duplicates included, and an empty
        // list sends an empty name list.
        final List<String> subscribedChannelList = new ArrayList<>(mSubscribedChannels.size());

        for (SubscribedChannel subscribedChannel : mSubscribedChannels) {
            subscribedChannelList.add(subscribedChannel.getName());
        }

        return getNetworkManager().getChannelsResource().sendSubscribedChannels(
                getController().getDeviceManager().getApplicationKey(),
                getController().getDeviceManager().getDeviceKey(),
                new SubscribedChannelsRequest(subscribedChannelList)
        );
    }

    @Override
    protected void onResponse(Response<SubscribedChannelsResponse> response) {
        // isSuccessful accepts any code from 200 to 299, and the response body is not read.
        if (response.isSuccessful()) {
            finishTask(null);
        } else {
            String msg = "Received unexpected Status Code [" + response.code() + "].";
            // 404 means the device no longer exists on the server
            if (response.code() == 404) {
                // The attached error lets a removed device be told apart from other failures,
                // which carry only the message.
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }
        }
    }
}
