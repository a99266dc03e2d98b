package com.zero.support.work;

import androidx.lifecycle.Observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An observable value: each value set is handed to the current observers on the setting thread;
 * an observer added later gets only the values set after it was added.
 */
public class LiveValue<T> {

    private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void setValue(T value) {
        for (Observer<T> observer : observers) {
            observer.onChanged(value);
        }
    }

    public void observe(Observer<T> observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObservers() {
        observers.clear();
    }
}
