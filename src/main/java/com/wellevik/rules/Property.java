package com.wellevik.rules;

/**
 * A named device property that rules read.
 *
 * @param <T> type of the value
 */
public interface Property<T> {

    T getValue();
}
