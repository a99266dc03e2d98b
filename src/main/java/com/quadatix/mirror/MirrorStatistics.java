package com.quadatix.mirror;

import com.example.bytedancebi.BiEventBuilder;

/**
 * Usage events of the clones managed on the mirror screens: launch, repair and uninstall.
 */
public class MirrorStatistics {

    private MirrorStatistics() {
    }

    /** A clone was launched; {@code from} is where the launch came from (the page's "from" extra). */
    public static void virtualUse(String pkg, int from) {
        BiEventBuilder.create().put("da_pkg", pkg).put("da_from", from).send("da_virtual_use");
    }

    /** A clone's repair was started. */
    public static void virtualMend(String pkg) {
        BiEventBuilder.create().put("da_pkg", pkg).send("da_virtual_mend");
    }

    /** The user confirmed uninstalling a clone. */
    public static void virtualUnInstall(String pkg) {
        BiEventBuilder.create().put("da_pkg", pkg).send("da_virtual_uninstall");
    }
}
