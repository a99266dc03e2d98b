/*
 * Checks whether the running app shows signs of being repackaged or hooked, and gathers facts
 * about its APK and process. isPatched combines four probes that each catch their own exceptions
 * and report false: class-loader descriptions, a declared app component factory, a "lspatch"
 * meta-data entry, and names found in the process maps file. The other helpers read private
 * ActivityThread fields by reflection, resolve the APK path through an open file descriptor, look
 * for a "fancy" directory in app data, and measure the APK size with stat. getSourcePath supplies
 * the path to both the link-path and size helpers.
 */
package com.android.patchdetect;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.PackageInfoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class PatchDetector {
    private static final String TAG = "a";

    public static boolean isPatched(Context context) {
        // Evaluation stops at the first true, so the maps file is read only when the three earlier
        // probes all return false.
        return hasLspatchClassLoader(context)
            || hasCustomComponentFactory(context)
            || hasLspatchMetaData(context)
            || hasPatchLibraryMapped();
    }

    public static boolean hasLspatchClassLoader(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Walks from the context loader up the parent chain until getParent returns null. The
            // match is on toString, so a loader whose description contains the substring anywhere
            // counts.
            while (classLoader != null) {
                if (classLoader.toString().contains("lspatch")) {
                    return true;
                }
                classLoader = classLoader.getParent();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean hasCustomComponentFactory(Context context) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appComponentFactory = null;
            // appComponentFactory exists only from API 28, so on older devices the value stays
            // null and this probe returns false.
            if (Build.VERSION.SDK_INT >= 28) {
                appComponentFactory = pkgInfo.applicationInfo.appComponentFactory;
            }
            if (appComponentFactory != null) {
                // Only this exact class name is excluded. Any other declared factory counts as a
                // sign of patching.
                if (TextUtils.equals(appComponentFactory, "androidx.core.app.CoreComponentFactory")) {
                    // ignore libraries
                } else {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean hasLspatchMetaData(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo ai = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            // When the app declares no meta-data, ai.metaData is null, and the resulting exception
            // is caught, giving false.
            String metaData = ai.metaData.getString("lspatch");
            if (!TextUtils.isEmpty(metaData)) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean hasPatchLibraryMapped() {
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/maps"));
            while (true) {
                String str = reader.readLine();
                if (str == null) {
                    break;
                }
                // Each maps line names a mapped file, and any line containing one of these
                // substrings anywhere counts as a match.
                if (str.contains("lspatch") ||
                    str.contains("libSignatureKiller.so") || str.contains("libArmEpic.so") ||
                    str.contains("libEpic.so") || str.contains("Arm_Epic")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other probes, this one passes IOException to the caller. It matches both the
     * /data/user/0 and /data/data forms of the package's "fancy" directory.
     */
    public static boolean isFancyInMaps(Context context) throws IOException {
        boolean isMatched = false;
        int pid = android.os.Process.myPid();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/maps"));
        String str;
        while ((str = reader.readLine()) != null) {
            if (str.contains("/data/user/0/" + context.getPackageName() + "/fancy") || str.contains("/data/data/" +
                context.getPackageName() + "/fancy")) {
                isMatched = true;
                break;
            }
        }
        logMessage("dumpMatchedResult: in maps isMatched = " + isMatched);
        return isMatched;
    }

    /**

     * 返回 mAllApplications 中最后一个 Application 的类名

     */

    public static String getActivityThreadAppName(Context context) {

        String applicationName = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");

            Field mAllApplications = activityThread.getDeclaredField("mAllApplications");

            mAllApplications.setAccessible(true);

            //执行 ActivityThread.currentActivityThread() 方法所有需要一个对象

            Method currentActivityThreadMethod = activityThread.getMethod("currentActivityThread");

            //执行此方法，返回 ActivityThread 对象的实例

            Object activityThreadObject = currentActivityThreadMethod.invoke(null);

            //获取activityThread 对象的属性

            ArrayList<Application> applications = (ArrayList<Application>) mAllApplications.get(activityThreadObject);
            // applicationName is overwritten on every pass, so the last list entry wins. An empty
            // list or a reflection failure leaves it null.
            for (Application application : applications) {
                applicationName = application.getClass().getName();
                logMessage("dumpApplicationName: ActivityThread application = " + application + ", name = " +
                    applicationName);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return applicationName;

    }

    /**

     * 获取 mInitialApplication 对应的 Application 类名
     */

    public static String getInitialApplicationName(Context context) {

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");

            Field mAllApplications = activityThread.getDeclaredField("mAllApplications");

            mAllApplications.setAccessible(true);

            //执行 ActivityThread.currentActivityThread() 方法所有需要一个对象

            Method currentActivityThreadMethod = activityThread.getMethod("currentActivityThread");

            //执行此方法，返回 ActivityThread 对象的实例

            Object activityThreadObject = currentActivityThreadMethod.invoke(null);

            //获取 mInitialApplication 字段属性的对象

            Field mInitialApplication = activityThread.getDeclaredField("mInitialApplication");

            mInitialApplication.setAccessible(true);

            // A null mInitialApplication makes getClass throw; the exception is caught and null is
            // returned.
            Application mInitialApplicationObject = (Application) mInitialApplication.get(activityThreadObject);

            String applicationName = mInitialApplicationObject.getClass().getName();
            logMessage("dumpApplicationName: ActivityThread mInitialApplication = " + mInitialApplicationObject
                + ", applicationName = " + applicationName);
            return applicationName;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;

    }

    public static String getLinkApkPath(Context context) {
        String linkApkPath = null;
        try {
            // A null sourceDir makes the File constructor throw, which is caught and yields null.
            String sourceDir = getSourcePath(context);
            logMessage("getLinkApkPath: sourceDir = " + sourceDir);

            File f1 = new File(sourceDir);
            RandomAccessFile randomAccess = new RandomAccessFile(f1, "r");
            Class<?> clazz = Class.forName("android.os.ParcelFileDescriptor");
            Method getFile = clazz.getMethod("getFile", FileDescriptor.class);
            // ParcelFileDescriptor.getFile is called by reflection with the opened descriptor. The
            // path it returns can differ from sourceDir when that path is a link.
            File file = (File) getFile.invoke(null, randomAccess.getFD());
            linkApkPath = file.getAbsolutePath();
            logMessage("getLinkApkPath: linkPath = " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getLinkApkPath: has exeption = " + e.getMessage());
        }
        return linkApkPath;
    }

    public static String getTargetApkPath(Context context) {
        String targetApkPath = null;
        // Only the /data/data form is checked here, unlike isFancyInMaps. The absolute path is
        // returned if the directory exists, otherwise null.
        File file1 = new File("/data/data/" + context.getPackageName() + "/fancy/");
        boolean exists = file1.exists();
        logMessage("getTargetApkPath: /data/data/" + context.getPackageName() + "/fancy/ isExists = " + exists);
        if (exists) {
            targetApkPath = file1.getAbsolutePath();
        }
        return targetApkPath;
    }

    public static Float getRealApkSize(Context context) {
        String size = null;
        try {
            String apkPath = getSourcePath(context);
            Runtime runtime = Runtime.getRuntime();
            // stat -c %s prints the size in bytes, and the last non-empty output line is kept.
            Process process = runtime.exec("stat -c %s " + apkPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                logMessage("getRealApkSize: read apk size = " + line);
                if (!TextUtils.isEmpty(line)) {
                    size = line;
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "getRealApkSize: has exeption = " + e.getMessage());
        }
        logMessage("getRealApkSize: size = " + size);
        // Any failure above leaves size empty, so the method returns 0.0. For example, 5242880
        // bytes / 1024 / 1024 gives "5.00", which returns 5.0f. Locale.US keeps a dot as the
        // decimal mark so Float.parseFloat accepts the formatted text.
        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        double sizeD = Double.parseDouble(size);
        double sizeM = ((sizeD * 1.0) / 1024) / 1024;
        String m = String.format(Locale.US, "%.2f", sizeM);
        logMessage("getRealApkSize: sizeM = " + m + "M");
        return Float.parseFloat(m);
    }

    /**
     * 获取原始apk路径
     */
    public static String getSourcePath(Context context) {
        PackageManager pm = context.getPackageManager();
        String sourceDir = null;
        try {
            // The signatures flag only shapes the lookup. A missing package or an exception leaves
            // sourceDir null, which the callers then receive.
            sourceDir = PackageInfoUtil.getSourceDir(pm.getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES));
            logMessage("getSourcePath: sourceDir = " + sourceDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getSourcePath: has exeption = " + e.getMessage());
        }
        return sourceDir;
    }

    private static void logMessage(String msg) {
    }
}
