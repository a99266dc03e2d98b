/*
 * Base for prioritized launch tasks. It keeps the priority given at construction and a context
 * that subclasses read directly.
 */
package com.welrilio.wfx.launch;

import android.content.Context;

public abstract class BaseTask implements PrioritizedTask {

    private int priority;
    protected  Context context;

    public BaseTask(Context context, int priority) {
        this.context = context;
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
