package com.wellevik;

import com.wellevik.exceptions.WelleVikError;

/**
 * Notified once when an asynchronous operation without a result finishes.
 */
public interface Callback {

    void onSuccess();

    void onFailure(WelleVikError error);
}
