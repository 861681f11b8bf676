/*
 * Channel that holds only a name, set at construction and never changed.
 */
package com.wellevik.models;

public class ChannelImpl implements Channel {
    private String mName;

    public ChannelImpl(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }
}
