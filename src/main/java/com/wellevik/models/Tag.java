/*
 * Read-only view of a device tag: a key and its value.
 */
package com.wellevik.models;

public interface Tag {

    String getKey();

    String getValue();
}
