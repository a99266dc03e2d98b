/*
 * Holds one of three state codes and the version info it concerns, as posted by VersionManager on
 * its state stream.
 */
package com.quadatix.mirror.version;

public class VersionState {
    public static final int STATE_AVAILABLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FAIL = 2;

    private int state;
    private VersionInfo info;

    public VersionState(int state, VersionInfo info) {
        this.state = state;
        this.info = info;
    }

    @Override
    public String toString() {
        return "VersionState{" +
                "state=" + state +
                ", versionInfo=" + info +
                '}';
    }

    public VersionInfo getInfo() {
        return info;
    }

    /**
     * Needs a non-null info as well, so the state posted for a response without a download URL
     * reports not available.
     */
    public boolean isAvailable() {
        return state == STATE_AVAILABLE && info != null;
    }

    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    public boolean isFailed() {
        return state == STATE_FAIL;
    }
}
