package com.zero.support.work;

/**
 * Receives the values of an {@link EventStream}, on the main thread.
 */
public interface WorkObserver<T> {
    void onChanged(T value);
}
