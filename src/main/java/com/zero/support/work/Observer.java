package com.zero.support.work;

/**
 * Receives the values of an {@link EventStream} (dialog clicks, activity results), on the main
 * thread.
 */
public interface Observer<T> extends WorkObserver<T> {
}
