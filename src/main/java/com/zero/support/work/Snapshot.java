package com.zero.support.work;

/**
 * The state of a {@link TaskPool.Task} at one moment: pending, running (with the amount done so
 * far), succeeded or failed. Consuming a failed snapshot lets the pool start the task afresh.
 */
public class Snapshot {

    private final TaskPool.Task<?> task;
    private final Status status;
    private final long done;
    private final long total;

    Snapshot(TaskPool.Task<?> task, int type, long done, long total) {
        this.task = task;
        this.status = new Status(type);
        this.done = done;
        this.total = total;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isPending() {
        return status.type == Status.PENDING;
    }

    public boolean isRunning() {
        return status.type == Status.RUNNING;
    }

    public boolean isFailed() {
        return status.type == Status.FAILED;
    }

    /** Units done so far (bytes for a download). */
    public long getDone() {
        return done;
    }

    /** Units in all; 0 when not known. */
    public long getTotal() {
        return total;
    }

    /** The next obtain of this task's parameter starts a new task. */
    public void consume() {
        task.consumed = true;
    }

    @Override
    public String toString() {
        return "Snapshot{type=" + status.type + ", " + done + "/" + total + '}';
    }

    /** What a task is doing. */
    public static class Status {
        public static final int PENDING = 0;
        public static final int RUNNING = 1;
        public static final int SUCCESS = 2;
        public static final int FAILED = 3;

        private final int type;

        Status(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
