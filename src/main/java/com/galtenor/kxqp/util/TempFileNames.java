package com.galtenor.kxqp.util;

/**
 * Names of the temporary files the app writes under its data folder: each call to
 * {@link #nextName()} gives the next name of the series ("tmp_0", "tmp_1", ...).
 */
public final class TempFileNames {

    private static final TempFileNames INSTANCE = new TempFileNames();

    private int next;

    private TempFileNames() {
    }

    public static TempFileNames getInstance() {
        return INSTANCE;
    }

    public synchronized String nextName() {
        return "tmp_" + (next++);
    }
}
