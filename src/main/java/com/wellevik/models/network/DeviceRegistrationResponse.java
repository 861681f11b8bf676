/*
 * Gson model for the server's reply to a device registration. It adds a "data" object to the
 * fields inherited from BaseResponse. That object holds the registration's key, its token, alias
 * and identifier, an active flag, and created and updated timestamps. The active flag and the
 * dates are filled only if the JSON contains them.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.Date;

public class DeviceRegistrationResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
    }

    /**
     * Non-static inner class, so code outside the response must create it through an enclosing
     * instance, for example response.new Data().
     */
    public class Data implements Serializable {

        @SerializedName("key")
        private String mKey;

        /**
         * The JSON property "token" is mapped to this field, so the wire name and the getter name
         * differ.
         */
        @SerializedName("token")
        private String mRegistrationId;

        @SerializedName("alias")
        private String mAlias;

        @SerializedName("identifier")
        private String mIdentifier;

        /**
         * Stored as a boxed Boolean and left null when "active" is missing from the JSON.
         * isActive() unboxes it, so it throws NullPointerException while the field is null; the
         * seven-argument constructor always boxes a real value.
         */
        @SerializedName("active")
        private Boolean mIsActive;

        /**
         * How the "created" and "updated" strings become Date objects depends on the date settings
         * of the Gson instance that parses the reply.
         */
        @SerializedName("created")
        private Date mCreatedDate;

        @SerializedName("updated")
        private Date mUpdatedDate;

        /**
         * Leaves every field null, for Gson or the setters to fill.
         */
        public Data() {
        }

        public Data(String key, String registrationId, String alias, String identifier,
                    boolean isActive, Date createdDate, Date updatedDate) {
            mKey = key;
            mRegistrationId = registrationId;
            mAlias = alias;
            mIdentifier = identifier;
            mIsActive = isActive;
            mCreatedDate = createdDate;
            mUpdatedDate = updatedDate;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            mKey = key;
        }

        public String getRegistrationId() {
            return mRegistrationId;
        }

        public void setRegistrationId(String registrationId) {
            mRegistrationId = registrationId;
        }

        public String getAlias() {
            return mAlias;
        }

        public void setAlias(String alias) {
            mAlias = alias;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        public void setIdentifier(String identifier) {
            mIdentifier = identifier;
        }

        public boolean isActive() {
            return mIsActive;
        }

        public void setActive(boolean isActive) {
            mIsActive = isActive;
        }

        public Date getCreatedDate() {
            return mCreatedDate;
        }

        public void setCreatedDate(Date createdDate) {
            mCreatedDate = createdDate;
        }

        public Date getUpdatedDate() {
            return mUpdatedDate;
        }

        public void setUpdatedDate(Date updatedDate) {
            mUpdatedDate = updatedDate;
        }
    }
}
