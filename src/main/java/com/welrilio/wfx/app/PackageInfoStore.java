package com.welrilio.wfx.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;

import com.galtenor.dualaid.wra.PMW;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.SpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the clone engine knows about the packages installed in its spaces (user ids): app and
 * package info, stopping a clone, and how many packages run in more than one space.
 */
public class PackageInfoStore {
    private static PackageInfoStore instance;

    private PackageInfoStore() {
    }

    public static synchronized PackageInfoStore getInstance() {
        if (instance == null) {
            instance = new PackageInfoStore();
        }
        return instance;
    }

    /** The app info of pkg in space uid, or null when it is not installed there. */
    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        return PMW.getInstance().getApplicationInfo(uid, pkg, flags);
    }

    /** Stops the clone of pkg in space uid. */
    public void forceStop(int uid, String pkg) {
        PMW.getInstance().forceStopPackage(uid, pkg);
    }

    /** How many packages are installed in more than one space. */
    public Integer getCrossCount() {
        Map<String, Integer> spaces = new HashMap<>();
        for (int uid : PMW.getInstance().getUserIds()) {
            for (PackageInfo info : PMW.getInstance().getInstalledPackages(uid, 0)) {
                Integer n = spaces.get(info.packageName);
                spaces.put(info.packageName, n == null ? 1 : n + 1);
            }
        }
        int count = 0;
        for (Integer n : spaces.values()) {
            if (n > 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * The clone engine's package manager as the app asks it: package and app info per space,
     * resolving activities, per-package engine flags, sandbox type and the fake location kept for
     * a clone.
     */
    public static class FakeLocationProvider {
        /** SharedPreferences file of the flags, statuses and sandbox types kept per clone. */
        private static final String SP_STORE = "vm_package_store";
        /** SharedPreferences file of the fake locations ("lat,lng") kept per clone. */
        private static final String SP_LOCATION = "fake_location";

        private static FakeLocationProvider instance;

        private FakeLocationProvider() {
        }

        public static synchronized FakeLocationProvider getInstance() {
            if (instance == null) {
                instance = new FakeLocationProvider();
            }
            return instance;
        }

        public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
            return PMW.getInstance().getApplicationInfo(uid, pkg, flags);
        }

        /** Same as getApplicationInfo. */
        public ApplicationInfo getAppInfo(int uid, String pkg, int flags) {
            return getApplicationInfo(uid, pkg, flags);
        }

        public PackageInfo getPackageInfo(int uid, String pkg, int flags) {
            return PMW.getInstance().getPackageInfo(uid, pkg, flags);
        }

        /** The package info of pkg in the first space (lowest id) that has it, or null. */
        public PackageInfo getPackageInfo(String pkg, int flags) {
            for (int uid : PMW.getInstance().getUserIds()) {
                PackageInfo info = PMW.getInstance().getPackageInfo(uid, pkg, flags);
                if (info != null) {
                    return info;
                }
            }
            return null;
        }

        /** Packages installed in space uid whose apk is gone. */
        public List<String> getUnavailablePackages(int uid) {
            List<String> result = new ArrayList<>();
            for (PackageInfo info : PMW.getInstance().getInstalledPackages(uid, 0)) {
                String path = info.applicationInfo != null ? info.applicationInfo.sourceDir : null;
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    result.add(info.packageName);
                }
            }
            return result;
        }

        public List<Integer> getUserIds() {
            return PMW.getInstance().getUserIds();
        }

        public List<ResolveInfo> queryIntentActivities(Context context, int uid, Intent intent) {
            return PMW.getInstance().queryIntentActivities(context, uid, intent);
        }

        public CharSequence loadLabel(int uid, ResolveInfo info) {
            return PMW.getInstance().loadLabel(uid, info);
        }

        public Drawable loadIcon(int uid, ResolveInfo info) {
            return PMW.getInstance().loadIcon(uid, info);
        }

        /**
         * The fake location kept for pkg in space uid, or null when there is none (or it is
         * switched off and enabledOnly is set).
         */
        public Location getLocation(int uid, String pkg, boolean enabledOnly) {
            Context context = ContextHolder.getContext();
            String key = uid + "_" + pkg;
            String value = SpHelper.getString(context, SP_LOCATION, key, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            if (enabledOnly && !SpHelper.getBoolean(context, SP_LOCATION, key + "_enabled", true)) {
                return null;
            }
            String[] parts = value.split(",");
            if (parts.length < 2) {
                return null;
            }
            try {
                Location location = new Location("fake");
                location.setLatitude(Double.parseDouble(parts[0].trim()));
                location.setLongitude(Double.parseDouble(parts[1].trim()));
                return location;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** Sets (enable) or clears the given status bits of pkg in space uid. */
        public void updateStatus(int uid, String pkg, long status, boolean enable) {
            String key = "status_" + uid + "_" + pkg;
            Context context = ContextHolder.getContext();
            long old = SpHelper.getLong(context, SP_STORE, key, 0L);
            SpHelper.putLong(context, SP_STORE, key, enable ? (old | status) : (old & ~status));
        }

        /** The engine flags kept for pkg in space uid. */
        public long getFlag(int uid, String pkg) {
            return SpHelper.getLong(ContextHolder.getContext(), SP_STORE, "flag_" + uid + "_" + pkg, 0L);
        }

        /**
         * Sets the given engine flag bits of pkg in space uid, or clears them when clear is set,
         * and hands them to the engine. Returns false when pkg is not installed in that space.
         */
        public boolean setFlag(int uid, String pkg, long flag, boolean clear) {
            long old = getFlag(uid, pkg);
            long now = clear ? (old & ~flag) : (old | flag);
            if (!PMW.getInstance().setPackageFlag(uid, pkg, flag, !clear)) {
                return false;
            }
            SpHelper.putLong(ContextHolder.getContext(), SP_STORE, "flag_" + uid + "_" + pkg, now);
            return true;
        }

        /** Hands the kept engine flags of pkg in space uid to the engine again. */
        public void applyFlag(int uid, String pkg) {
            long flag = getFlag(uid, pkg);
            if (flag != 0) {
                PMW.getInstance().setPackageFlag(uid, pkg, flag, true);
            }
        }

        /** The sandbox type kept for pkg in space uid (0 when none was set). */
        public int getSandboxType(int uid, String pkg) {
            return SpHelper.getInt(ContextHolder.getContext(), SP_STORE, "sandbox_" + uid + "_" + pkg, 0);
        }

        public void setSandboxType(int uid, String pkg, int type) {
            SpHelper.putInt(ContextHolder.getContext(), SP_STORE, "sandbox_" + uid + "_" + pkg, type);
        }
    }
}
