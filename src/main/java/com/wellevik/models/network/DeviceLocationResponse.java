package com.wellevik.models.network;

import com.wellevik.models.BaseResponse;

import java.io.Serializable;

/**
 * Reply to a location upload. Only its status code is checked, so it carries no data.
 */
public class DeviceLocationResponse extends BaseResponse implements Serializable {
}
