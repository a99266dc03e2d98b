package com.galtenor.kxqp.ui.view;

/**
 * Progress of the clone install under way: which app in which space, how far (0-100), and
 * whether it is still running.
 */
public class InstallProgress {

    private static final InstallProgress INSTANCE = new InstallProgress();

    private String pkg;
    private int uid = -1;
    private int progress;
    private boolean installing;

    private InstallProgress() {
    }

    public static InstallProgress getInstance() {
        return INSTANCE;
    }

    public synchronized String getPkg() {
        return pkg;
    }

    public synchronized int getUid() {
        return uid;
    }

    public synchronized boolean isInstalling() {
        return installing;
    }

    public synchronized void setInstalling(boolean installing) {
        this.installing = installing;
    }

    /** Progress of {@code pkg}'s install; 100 ends it. */
    public synchronized void setProgress(int progress, String pkg) {
        this.pkg = pkg;
        this.progress = progress;
        this.installing = progress < 100;
    }
}
