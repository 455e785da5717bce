package com.elralio.test.Interface;

/**
 * Answer of the state dialog shown by MainActivity.stateShowDialog
 */
public interface StateDialogInterface {
    /**
     * Called when the user validated a state
     */
    void call();

    /**
     * Called when the user cancelled the dialog
     */
    void cancel();
}
