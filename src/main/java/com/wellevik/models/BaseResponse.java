package com.wellevik.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * WelleVik server API response status.
 * This class represents 'status' element of the server response.
 */
public class BaseResponse implements Serializable {
    public static final String TYPE_SUCCESS = "success";
    public static final String TYPE_FAILED = "failed";
    public static final String TYPE_ERROR = "error";

    /** Request's processing status. */
    @SerializedName("status")
    private String mStatus;

    /**
     * Leaves status null until it is set or filled from the "status" JSON field.
     */
    public BaseResponse() {

    }

    public BaseResponse(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Exact, case-sensitive match on "success". A null status, "failed" or "error" all give false.
     */
    public boolean isSuccess() {
        return TYPE_SUCCESS.equals(mStatus);
    }
}
