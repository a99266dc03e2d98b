package com.welrilio.wfx.launch;

/**
 * A start-up task: work to run plus the priority that picks its thread in InitTaskManager
 * (0 the caller's main thread, 1 background, 2 the serial thread, 3 the thread pool).
 */
public interface PrioritizedTask extends Runnable {

    int getPriority();
}
