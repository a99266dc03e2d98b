package com.welrilio.wfx.app.launch;

/**
 * Implemented by the screen that hosts the home grid: told when a long press puts the grid into
 * delete mode and when that mode ends.
 */
public interface DeleteModeListener {

    void onDeleteModeChanged(boolean deleteMode);
}
