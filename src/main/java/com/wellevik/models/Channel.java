/*
 * Read-only view of a channel handed to the app: only its name.
 */
package com.wellevik.models;

public interface Channel {

    String getName();
}
