package com.wellevik.tasks;

import com.wellevik.ModuleManager;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

/**
 * Similar to {@link SynchronizedTask} but automatically monitors {@link ModuleManager} state. Tasks of this type
 * interrupt themselves when the {@link ModuleManager} is detached and therefore cannot be executed unless the module
 * is attached.
 *
 * @param <T> type of the result
 */
public abstract class ModuleTask<T> extends SynchronizedTask<T> {

    /* MEMBERS */

    private static final Tag TAG = Tag.GENERAL;

    /* Task's Module */
    private ModuleManager mModuleManager;

    /* METHODS */

    /* Construction */

    public ModuleTask(ModuleManager moduleManager) {
        // Null is rejected here because every stage dereferences the manager.
        if (moduleManager == null) {
            throw new NullPointerException("Argument [moduleManager] cannot be NULL.");
        }
        this.mModuleManager = moduleManager;
    }

    /* Inheritance */

    @Override
    protected void onBeforeExecute() {
        // The parent's preparation runs first; the attach check comes after it.
        super.onBeforeExecute();

        // The module can be detached while the task waits in the pool or runs, so attachment is
        // checked again at each stage.
        if (!mModuleManager.isAttached()) {
            Logger.w(TAG, "Interrupting [" + getTaskName() + "] as ModuleManager was detached.");
            interruptTask();
        }
    }

    @Override
    protected final void onExecute() {
        // Final, so subclasses implement onExecute(ModuleManager), which only runs while the
        // module is attached.
        if (!mModuleManager.isAttached()) {
            Logger.w(TAG, "Interrupting [" + getTaskName() + "] as ModuleManager was detached.");
            interruptTask();
        } else {
            onExecute(getModuleManager());
        }
    }

    @Override
    protected void onAfterExecute(State state) {
        super.onAfterExecute(state);

        // Checked even after success: a detach during the run discards the result and callbacks. A
        // task that already FAILED keeps its state, so its failure is still reported.
        if (!mModuleManager.isAttached()) {
            Logger.w(TAG, "Interrupting [" + getTaskName() + "] as ModuleManager was detached.");
            interruptTask();
        }
    }

    /* Helpers */

    /**
     * Executes the main stage of the task while the module is attached.
     */
    protected abstract void onExecute(ModuleManager moduleManager);

    protected ModuleManager getModuleManager() {
        return this.mModuleManager;
    }
}
