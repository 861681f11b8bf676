package com.wellevik.models.network;

import com.wellevik.models.BaseResponse;

import java.io.Serializable;

/**
 * Reply to a subscribed channels upload. Only its status code is checked, so it carries no data.
 */
public class SubscribedChannelsResponse extends BaseResponse implements Serializable {
}
