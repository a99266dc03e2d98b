package com.welrilio.wfx.app.launch;

/**
 * Listener a screen hands to the home grid adapter to hear of changes to the grid's data. No
 * caller invokes a method on it yet, so it declares none.
 */
public interface DataChangeListener {
}
