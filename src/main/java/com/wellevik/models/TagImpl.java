package com.wellevik.models;

public class TagImpl implements Tag {
    private String mKey;
    private String mValue;

    /**
     * Stores key and value as given; the value may be null.
     */
    public TagImpl(String key, String value) {
        mKey = key;
        mValue = value;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
