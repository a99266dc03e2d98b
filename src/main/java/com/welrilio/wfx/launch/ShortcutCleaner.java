package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ui.InitialData;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Disables the app's pinned home-screen shortcuts whose clone (extras "gamelib" and "user") is no
 * longer installed; Java callers reach it through {@link #INSTANCE}.
 */
public final class ShortcutCleaner {

    private static final String TAG = "ShortcutCleaner";
    public static final ShortcutCleaner INSTANCE = new ShortcutCleaner();

    private ShortcutCleaner() {
    }

    public void clean(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        List<String> stale = new ArrayList<>();
        try {
            InitialData data = InitialData.getInstance(context);
            for (ShortcutInfo shortcut : manager.getPinnedShortcuts()) {
                Intent intent = shortcut.getIntent();
                if (intent == null || !shortcut.isEnabled()) {
                    continue;
                }
                String pkg = intent.getStringExtra("gamelib");
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                int uid = intent.getIntExtra("user", 0);
                if (data.getAppInfo(-1, uid, pkg) == null) {
                    stale.add(shortcut.getId());
                }
            }
            if (!stale.isEmpty()) {
                manager.disableShortcuts(stale, context.getString(R.string.already_removed));
            }
        } catch (Exception e) {
            Log.e(TAG, "clean: " + e);
        }
        Log.d(TAG, "clean: disabled " + stale);
    }
}
