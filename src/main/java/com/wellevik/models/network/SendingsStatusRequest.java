/*
 * Request body that reports delivery statuses as a JSON array under "statuses". Each Status pairs
 * a "sending_key" string with a "status" string. Both constructors store the list through
 * setStatuses.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendingsStatusRequest {

    /**
     * Static nested class, so a Status can be created without an enclosing request, for example
     * new Status(key, "delivered").
     */
    public static class Status {

        @SerializedName("sending_key")
        private String mSendingKey;

        @SerializedName("status")
        private String mStatus;

        public Status(String sendingKey, String status) {
            mSendingKey = sendingKey;
            mStatus = status;
        }

        public String getSendingKey() {
            return mSendingKey;
        }

        public void setSendingKey(String sendingKey) {
            mSendingKey = sendingKey;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }
    }

    @SerializedName("statuses")
    private List<Status> mStatuses;

    /**
     * Delegates with null, so the list stays null until setStatuses supplies one.
     */
    public SendingsStatusRequest() {
        this(null);
    }

    /**
     * Keeps the given list reference; a list changed later by the caller changes what is sent.
     */
    public SendingsStatusRequest(List<Status> statuses) {
        setStatuses(statuses);
    }

    public List<Status> getStatuses() {
        return mStatuses;
    }

    public void setStatuses(List<Status> statuses) {
        mStatuses = statuses;
    }
}
