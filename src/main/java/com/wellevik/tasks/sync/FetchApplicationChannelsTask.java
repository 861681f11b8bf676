package com.wellevik.tasks.sync;

import android.util.Pair;

import com.wellevik.WelleVikController;
import com.wellevik.database.dao.DataVersionDao;
import com.wellevik.models.network.ApplicationChannelsResponse;
import com.wellevik.tasks.NetworkTask;

import java.util.List;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task that fetches all channels associated to this Application.
 * This Task will retrieve the information using the REST API.
 */
public class FetchApplicationChannelsTask extends NetworkTask<ApplicationChannelsResponse, Pair<List<String>, String>> {

    private static final String HEADER_ETAG = "ETag";

    public FetchApplicationChannelsTask(WelleVikController controller) {
        super(controller);
    }

    /**
     * Sends the stored ETag so the server can answer 304 when the channel list has not changed
     * since the last successful fetch.
     */
    @Override
    protected Call<ApplicationChannelsResponse> onRequest() {
        final DataVersionDao dataVersionDao = getDatabaseManager().getDataVersionDao();
        final String oldETag = dataVersionDao.getApplicationChannelsETag();
        final String applicationKey = getController().getDeviceManager().getApplicationKey();
        return getNetworkManager().getChannelsResource().getApplicationChannels(oldETag, applicationKey);
    }

    @Override
    protected void onResponse(Response<ApplicationChannelsResponse> response) {

        // A 304 cancels rather than fails the task, so the caller gets neither channels nor a new
        // ETag. Every other non-2xx status is a failure.
        if (!response.isSuccessful()) {
            // 304 Not Modified: the stored ETag is still current
            if (response.code() == 304) {
                cancelTask("No new data is available.");
            } else {
                failTask("Received unexpected Status Code [" + response.code() + "].");
            }
        } else {
            final ApplicationChannelsResponse applicationChannelsResponse = response.body();
            if (applicationChannelsResponse == null) {
                failTask("Response body is empty or corrupt.");
            } else if (applicationChannelsResponse.getData() == null) {
                failTask("Response body is empty or corrupt.");
            } else {
                // An empty channel list is a valid result; only a missing list fails the task.
                final List<String> channels = applicationChannelsResponse.getData().getChannels();
                if (channels == null) {
                    failTask("Response body does not provide a valid list of channels.");
                } else {
                    // The ETag may be null, and then the Pair carries null as its second value.
                    final String newETag = extractETag(response);
                    finishTask(new Pair<>(channels, newETag));
                }
            }
        }
    }

    /**
     * Extract the ETag header from the HTTP Response.
     *
     * @param response HTTP Response from WebService request to fetch Channels.
     * @return The Version Tag.
     */
    private String extractETag(Response response) {
        String eTag = null;

        if (response != null) {
            final Headers headers = response.headers();
            for (String headerName : headers.names()) {
                // Header names are case-insensitive, so "Etag" or "etag" matches too. The first of
                // its values is taken, and the search stops at that name even if it has no values.
                if (HEADER_ETAG.equalsIgnoreCase(headerName)) {
                    List<String> headerValue = headers.values(headerName);
                    if (!headerValue.isEmpty()) {
                        eTag = headerValue.get(0);
                    }
                    break;
                }
            }
        }

        return eTag;
    }
}
