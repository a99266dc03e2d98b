package com.example.bytedancebi;

/**
 * Builds one analytics event key by key; {@link #apply(String)} hands it to {@link BiManager}
 * through a {@link BiEventBuilder}.
 */
public class BiReport {
    private final BiEventBuilder builder = BiEventBuilder.create();

    private BiReport() {
    }

    /** Returns a new, empty report. */
    public static BiReport getInstance() {
        return new BiReport();
    }

    /** Sets one parameter; a null value removes it. */
    public BiReport putKey(String key, Object value) {
        builder.put(key, value);
        return this;
    }

    /** Sends the parameters set so far as the event {@code eventName}. */
    public void apply(String eventName) {
        builder.send(eventName);
    }
}
