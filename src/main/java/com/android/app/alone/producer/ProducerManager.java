package com.android.app.alone.producer;

import android.content.Context;

import com.welrilio.wfx.launch.ContextHolder;

import java.io.File;

/**
 * The producer, which builds stand-alone clone packages: owns the directory they are built in.
 */
public class ProducerManager {

    private static volatile ProducerManager defaultManager;
    private final File root;

    private ProducerManager(Context context) {
        root = new File(context.getFilesDir(), "producer");
    }

    public static ProducerManager getDefault() {
        if (defaultManager == null) {
            synchronized (ProducerManager.class) {
                if (defaultManager == null) {
                    defaultManager = new ProducerManager(ContextHolder.getContext());
                }
            }
        }
        return defaultManager;
    }

    /** The producer's directory (files/producer), made when missing. */
    public File getRoot() {
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }
}
