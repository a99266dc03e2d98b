package com.galtenor.kxqp.callback;

/**
 * Called when the user turns a launch down at a pre-launch check.
 */
@FunctionalInterface
public interface CancelCallback {
    void onCanceled();
}
