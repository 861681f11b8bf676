package com.wellevik;

import com.wellevik.exceptions.WelleVikError;

/**
 * Notified once when an asynchronous operation finishes, with its result on success.
 *
 * @param <T> type of the result
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(WelleVikError error);
}
