/*
 * Declares the tag operations in the same two forms as the channel operations: a direct return, or
 * a ResultCallback or Callback. Tags are read by key and written as key-value Pairs.
 */
package com.wellevik;

import android.util.Pair;

import com.wellevik.models.Tag;

import java.util.List;

/**
 * The device's key-value tags, kept locally and synced to the server.
 */
public interface TagManager extends ModuleManager {

    Tag getTag(String tag);

    void getTag(String tag, ResultCallback<Tag> callback);

    List<Tag> getTags();

    void getTags(ResultCallback<List<Tag>> callback);

    boolean hasTag(String tag);

    void hasTag(String tag, ResultCallback<Boolean> callback);

    /**
     * A generic varargs parameter such as Pair<String, String>... gives callers an unchecked
     * generic array creation warning, which the List overloads avoid.
     */
    boolean addTags(Pair<String, String>... tags);

    void addTags(Callback callback, Pair<String, String>... tags);

    boolean addTags(List<Pair<String, String>> tags);

    void addTags(Callback callback, List<Pair<String, String>> tags);

    boolean removeTags(String... tags);

    void removeTags(Callback callback, String... tags);

    boolean removeTags(List<String> tags);

    void removeTags(Callback callback, List<String> tags);

    boolean removeAllTags();

    void removeAllTags(Callback callback);

    boolean setTags(Pair<String, String>... tags);

    void setTags(Callback callback, Pair<String, String>... tags);

    boolean setTags(List<Pair<String, String>> tags);

    void setTags(Callback callback, List<Pair<String, String>> tags);
}
