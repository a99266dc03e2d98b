package com.galtenor.kxqp.callback;

/**
 * Called when a pre-launch check lets the launch go on.
 */
@FunctionalInterface
public interface ContinueCallback {
    void onContinue();
}
