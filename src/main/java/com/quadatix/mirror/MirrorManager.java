package com.quadatix.mirror;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zero.support.common.AppGlobals;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The mirror flavour's runtime state: started once the splash is done, it holds the package
 * black list that MirrorUtil syncs from the server.
 */
public class MirrorManager {

    public static final BlackList blackList = new BlackList();

    private static volatile boolean started;

    private MirrorManager() {
    }

    /** Loads the last synced black list; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Application app = AppGlobals.getApplication();
        if (app != null) {
            blackList.update(app.getSharedPreferences("appsConfig", Context.MODE_PRIVATE)
                    .getString("black_list", null));
        }
    }

    /** The black-listed package names, kept as the server's ";"-separated list. */
    public static class BlackList {
        private volatile Set<String> packages = Collections.emptySet();

        /** Replaces the list; null or empty clears it. */
        public void update(String list) {
            Set<String> next = new LinkedHashSet<>();
            if (!TextUtils.isEmpty(list)) {
                for (String name : list.split(";")) {
                    if (!TextUtils.isEmpty(name.trim())) {
                        next.add(name.trim());
                    }
                }
            }
            packages = Collections.unmodifiableSet(next);
        }
    }
}
