package com.galtenor.kxqp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test fixtures: apps "installed on the device" (Robolectric's PackageManager) that the user can
 * clone, each with its apk file on disk and a launcher activity, and small apk-like zip files.
 */
public final class HostApps {
    private HostApps() {
    }

    /** Writes a zip named name into dir holding the given entries (each a few bytes). */
    public static File zip(File dir, String name, String... entries) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[]{3, 0, 8, 0});
            out.closeEntry();
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(new byte[]{0x7f, 'E', 'L', 'F'});
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Installs pkg on the device with its base.apk under dir/pkg and a launcher activity
     * pkg.MainActivity; returns the apk's path.
     */
    public static String install(Context context, File dir, String pkg, String label) throws IOException {
        File apk = zip(new File(dir, pkg), "base.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 7;
        info.versionName = "1.7";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        return apk.getAbsolutePath();
    }

    /**
     * PlatSdk keeps the highest space number for the life of the process; each Robolectric test
     * is a fresh install, so the count starts unknown again.
     */
    public static void forgetSpaceCount() throws ReflectiveOperationException {
        Field field = PlatSdk.class.getDeclaredField("maxSpaceNum");
        field.setAccessible(true);
        field.setInt(null, -1);
    }

    /**
     * Waits (at most 5 s) until the app's background pool (ThreadUtil) has been idle for a few
     * polls, running what the work posts to the main looper meanwhile; a launch runs there.
     */
    public static void awaitBackgroundWork() throws Exception {
        Field field = ThreadUtil.class.getDeclaredField("POOL");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && pool.getTaskCount() == pool.getCompletedTaskCount();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until condition gives a value (true or non-null), for at most 30 s. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
