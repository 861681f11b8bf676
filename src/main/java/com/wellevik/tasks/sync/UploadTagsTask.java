/*
 * Turns the given tags into a key-to-value map, sends it for this application and device, and on
 * success finishes with the tag map returned in the reply. A failing status code fails the task,
 * with a PmaDeviceDeletedError attached for 404. A missing body or data section also fails it. A
 * null or empty tag list sends an empty map rather than failing.
 */
package com.wellevik.tasks.sync;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.database.Tag;
import com.wellevik.models.network.SendTagsRequest;
import com.wellevik.models.network.SendTagsResponse;
import com.wellevik.tasks.NetworkTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task to sync the device's tags with the server.
 */
public class UploadTagsTask extends NetworkTask<SendTagsResponse, Map<String, String>> {

    private List<Tag> mTags;

    public UploadTagsTask(WelleVikController controller, List<Tag> tags) {
        super(controller);

        mTags = tags;
    }

    @Override
    protected Call<SendTagsResponse> onRequest() {
        // A HashMap keeps one value per key, so the last tag wins. For tags ("a","1") then
        // ("a","2"), the request carries a=2.
        final Map<String, String> tags = new HashMap<>();

        if (mTags != null && !mTags.isEmpty()) {
            for (Tag tag : mTags) {
                tags.put(tag.getKey(), tag.getValue());
            }
        }

        return getNetworkManager().getDevicesResource().sendTags(
                getController().getDeviceManager().getApplicationKey(),
                getController().getDeviceManager().getDeviceKey(),
                new SendTagsRequest(tags)
        );
    }

    @Override
    protected void onResponse(Response<SendTagsResponse> response) {
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";
            // 404 means the device no longer exists on the server
            if (response.code() == 404) {
                failTask(msg, new PmaDeviceDeletedError());
            } else {
                failTask(msg);
            }
            // Returning here keeps the body checks below from running on a failed reply.
            return;
        }

        final SendTagsResponse sendTagsResponse = response.body();
        if (sendTagsResponse == null) {
            failTask("Response body is empty or corrupt.");
        } else {
            final SendTagsResponse.Data sendTagsData = sendTagsResponse.getData();
            if (sendTagsData == null) {
                failTask("Response body is empty or corrupt.");
            } else {
                final Map<String, String> tags = sendTagsData.getTags();
                // A valid reply without a tag map finishes with an empty map, so the finished
                // result is never null.
                finishTask((tags == null ? new HashMap<String, String>() : tags));
            }
        }
    }
}
