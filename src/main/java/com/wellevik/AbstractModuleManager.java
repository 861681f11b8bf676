/*
 * Stores the controller handed over on attach and clears it on detach, whatever controller is
 * passed there. getController throws PmaNotInitializedError instead of returning null, so every
 * subclass call made while detached fails loudly.
 */
package com.wellevik;

import com.wellevik.exceptions.PmaNotInitializedError;

public abstract class AbstractModuleManager implements ModuleManager {

    private WelleVikController mWelleVikController;

    @Override
    public void onAttach(WelleVikController welleVikController) {
        mWelleVikController = welleVikController;
    }

    @Override
    public void onDetach(WelleVikController welleVikController) {
        mWelleVikController = null;
    }

    @Override
    public boolean isAttached() {
        return mWelleVikController != null;
    }

    @Override
    public final WelleVikController getController() {
        if (mWelleVikController == null) {
            throw new PmaNotInitializedError();
        }
        return mWelleVikController;
    }
}
