package com.wellevik;

/**
 * A part of the SDK that {@link WelleVikController} attaches on initialization and detaches, in
 * reverse order, on uninitialization.
 */
public interface ModuleManager {

    void onAttach(WelleVikController welleVikController);

    void onDetach(WelleVikController welleVikController);

    boolean isAttached();

    WelleVikController getController();
}
