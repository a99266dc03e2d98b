package com.zero.support.work;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream of values handed to its observers on the main thread, each value in the order it was
 * posted; an observer added later first gets the latest value.
 */
public class EventStream<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<WorkObserver<T>> observers = new CopyOnWriteArrayList<>();
    // Read and written on the main thread only.
    private boolean hasValue;
    private T latest;

    /** Posts value from any thread. */
    public void post(final T value) {
        onMain(new Runnable() {
            @Override
            public void run() {
                latest = value;
                hasValue = true;
                for (WorkObserver<T> observer : observers) {
                    observer.onChanged(value);
                }
            }
        });
    }

    public void observe(final WorkObserver<T> observer) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (observers.addIfAbsent(observer) && hasValue) {
                    observer.onChanged(latest);
                }
            }
        });
    }

    public void removeObserver(WorkObserver<T> observer) {
        observers.remove(observer);
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
