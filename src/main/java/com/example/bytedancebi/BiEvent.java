package com.example.bytedancebi;

/**
 * One analytics event under construction; {@link #report(String)} hands it to
 * {@link BiManager} through a {@link BiEventBuilder}. It may be reported more than once.
 */
public class BiEvent {
    private final BiEventBuilder builder = BiEventBuilder.create();

    private BiEvent() {
    }

    public static BiEvent create() {
        return new BiEvent();
    }

    /** Sets one parameter; a null value removes it. */
    public BiEvent put(String key, Object value) {
        builder.put(key, value);
        return this;
    }

    /** Reports the parameters set so far as the event {@code eventName}. */
    public void report(String eventName) {
        builder.send(eventName);
    }
}
