/*
 * Deletes a device on the backend from an Android AsyncTask and reports a yes/no outcome.
 * doInBackground() runs the delete call on a worker thread and reduces every outcome to a Boolean.
 * onPostExecute() then runs on the main thread and turns that Boolean into onSuccess() or
 * onFailure() on the optional callback.
 */
package com.wellevik.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellevik.Callback;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.network.DevicesResource;

import retrofit2.Response;

public class UnregisterDeviceTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = UnregisterDeviceTask.class.getSimpleName();


    /*****************************************************************
    /* ATTRIBUTES
    /*****************************************************************/

    private String          mApplicationKey;
    private String          mDeviceKey;
    private DevicesResource mDevicesResource;
    private Callback        mCallback;


    /*****************************************************************
    /* PUBLIC API
    /*****************************************************************/

    public UnregisterDeviceTask(
            String applicationKey,
            String deviceKey,
            DevicesResource devicesResource,
            Callback callback) {

        // The keys and the resource are required, but the callback may be null. In that case a
        // failure is only logged and nothing else is reported.
        if (TextUtils.isEmpty(applicationKey)) {
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        if (TextUtils.isEmpty(deviceKey)) {
            throw new NullPointerException("Argument [deviceKey] cannot be NULL or empty.");
        }
        if (devicesResource == null) {
            throw new NullPointerException("Argument [devicesResource] cannot be NULL.");
        }

        mApplicationKey = applicationKey;
        mDeviceKey = deviceKey;
        mDevicesResource = devicesResource;
        mCallback = callback;
    }


    /*****************************************************************
    /* HELPERS
    /*****************************************************************/

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Response response = mDevicesResource.deleteDevice(mApplicationKey, mDeviceKey)
                    .execute();

            // Only 204 counts as success. Any other code, e.g. 200 or 404, is thrown into the
            // catch below, so it is logged and yields false, just like an IOException from
            // execute().
            if (response.code() == 204) {
                return true;
            }

            throw new IllegalStateException("Received unexpected Status Code ["
                    + response.code() + "].");

        } catch (Exception ex) {
            Logger.log(Tag.SYNC, "Could not delete device [DeviceKey=" + mDeviceKey + "].", ex);
        }

        // Reached only through the catch, so the Boolean handed to onPostExecute() is never null.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean requestSucceeded) {

        if (mCallback == null) {
            return;
        }

        if (requestSucceeded) {
            mCallback.onSuccess();

        } else {
            // The logged exception is not passed on. The callback receives a new PmaNetworkError
            // whatever the cause was.
            mCallback.onFailure(new PmaNetworkError());
        }
    }
}
