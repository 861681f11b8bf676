/*
 * Declares the channel operations, each in two forms: one returns its answer directly, and the
 * other reports through a ResultCallback or Callback. Writes accept channel names either as
 * varargs or as a List.
 */
package com.wellevik;

import com.wellevik.models.Channel;

import java.util.List;

/**
 * The channels the application offers and the ones this device is subscribed to. Only offered
 * channels can be subscribed.
 */
public interface ChannelManager extends ModuleManager {

    List<Channel> getApplicationChannels();

    void getApplicationChannels(ResultCallback<List<Channel>> callback);

    List<Channel> getSubscribedChannels();

    void getSubscribedChannels(ResultCallback<List<Channel>> callback);

    boolean isSubscribedToChannel(String channel);

    void isSubscribedToChannel(String channel, ResultCallback<Boolean> callback);

    boolean addSubscribedChannels(String... channelNames);

    /**
     * The Callback comes first because Java requires a varargs parameter to be the last one. The
     * same order holds for every callback overload below.
     */
    void addSubscribedChannels(Callback callback, String... channelNames);

    boolean addSubscribedChannels(List<String> channelNames);

    void addSubscribedChannels(Callback callback, List<String> channelNames);

    boolean removeSubscribedChannels(String... channelNames);

    void removeSubscribedChannels(Callback callback, String... channelNames);

    boolean removeSubscribedChannels(List<String> channelNames);

    void removeSubscribedChannels(Callback callback, List<String> channelNames);

    boolean removeAllSubscribedChannels();

    void removeAllSubscribedChannels(Callback callback);

    boolean setSubscribedChannels(String... channelNames);

    void setSubscribedChannels(Callback callback, String... channelNames);

    boolean setSubscribedChannels(List<String> channelNames);

    void setSubscribedChannels(Callback callback, List<String> channelNames);
}
