package com.zero.support.work;

/**
 * A value observers can follow: each value set is handed to them on the main thread, and an
 * observer added later first gets the current value.
 */
public class ObservableData<T> extends EventStream<T> {

    private volatile T value;

    public void setValue(T value) {
        this.value = value;
        post(value);
    }

    public T getValue() {
        return value;
    }
}
