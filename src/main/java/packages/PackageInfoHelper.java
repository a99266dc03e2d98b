package packages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up PackageInfo through the PackageManager and keeps the answers in a small cache.
 */
public class PackageInfoHelper {

    private static final Map<String, PackageInfo> cache = new HashMap<>();

    /** The cached info, else a fresh lookup (cached); null when the package is not installed. */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        synchronized (cache) {
            PackageInfo info = cache.get(pkg);
            if (info != null) {
                return info;
            }
        }
        return loadPackageInfo(context, pkg, true);
    }

    /** Always asks the PackageManager; saves the answer in the cache when save is true. */
    public static PackageInfo loadPackageInfo(Context context, String pkg, boolean save) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            if (save && info != null) {
                synchronized (cache) {
                    cache.put(pkg, info);
                }
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
