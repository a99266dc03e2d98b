package com.welrilio.wfx.launch;

/**
 * Callback handed to the app item popup when it starts and ends showing. No caller invokes a
 * method on it yet, so it declares none.
 */
public interface PopupCallback {
}
