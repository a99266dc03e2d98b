package com.zero.support.work;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one task per parameter on background threads: obtaining the same parameter again gives
 * the task already made (running or finished) unless its failure was consumed.
 */
public class TaskPool<P, T extends TaskPool.Task<P>> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Class<T> type;
    private final Map<P, T> tasks = new HashMap<>();

    /** type needs a public constructor taking the parameter. */
    public TaskPool(Class<T> type) {
        this.type = type;
    }

    public synchronized T obtain(P param) {
        T task = tasks.get(param);
        if (task == null || task.consumed) {
            task = create(param);
            tasks.put(param, task);
            task.publish(Snapshot.Status.PENDING, 0, 0);
            final T started = task;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    started.execute();
                }
            });
        }
        return task;
    }

    private T create(P param) {
        try {
            return type.getConstructor(param.getClass()).newInstance(param);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make " + type.getName() + " for " + param, e);
        }
    }

    /** A piece of work for one parameter; it reports its state through {@link #snapshots()}. */
    public abstract static class Task<P> {
        protected final P param;
        private final EventStream<Snapshot> snapshots = new EventStream<>();
        volatile boolean consumed;

        protected Task(P param) {
            this.param = param;
        }

        public EventStream<Snapshot> snapshots() {
            return snapshots;
        }

        /** Does the work on the calling (background) thread, publishing as it goes. */
        protected abstract void execute();

        protected void publish(int type, long done, long total) {
            snapshots.post(new Snapshot(this, type, done, total));
        }
    }
}
