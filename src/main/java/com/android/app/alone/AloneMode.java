package com.android.app.alone;

import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Whether this build runs clones as stand-alone packages (the mirror variant): their splash then
 * hands back to the mirror screen instead of starting the clone itself.
 */
public class AloneMode {

    public static final AloneMode INSTANCE = new AloneMode();

    private AloneMode() {
    }

    public boolean isEnabled() {
        return DualaidApkInfo.isMirror();
    }
}
