/*
 * Collects device, app and network facts for the rest of the app on top of DeviceInfo: brand and
 * model checks, CPU and memory readings from /proc files and system properties, IPv6 addresses,
 * screen, language, user agent and install times. Brand, manufacturer, model, the emulator flag
 * and the aid are memoized in public static fields the first time they are needed. The emulator
 * flag and the aid are also persisted through SpM under the "user_phone_info" store, so a cold
 * start checks the static field, then the stored value, and computes only when both are missing.
 */
package com.welrilio.wfx.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.bytedance.applog.util.Emulator;
import com.galtenor.dualaid.common.SpM;

import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.network.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import packages.PackageInfoHelper;

public class PhoneInfoUser extends DeviceInfo {

    private static final String TAG = "PhoneInfoUser";

    /**
     * Null until isEmulator first runs; after that it holds the answer for the rest of the
     * process.
     */
    public static Boolean isEmulatorCache;
    /**
     * Model codes that isHuaweiModel compares case-insensitively against the model string.
     */
    public static final List<String> huaweiModels =
            Arrays.asList("HRY-AL00", "HRY-TL00", "DUA-AL00", "DUA-TL00", "DRA-AL00", "DRA-TL00");

    /**
     * Filled lazily by the brand checks below from the inherited getters and then reused; being
     * public, other code can overwrite them.
     */
    public static String brand;
    public static String manufacturer;
    public static String model;

    /**
     * Memo for getAid; stays empty while neither storage nor the query yields a value.
     */
    public static String aid;

    /**
     * Any exception thrown by the check is logged and reported as false.
     */
    public static boolean isAvailable(Context ctx) {
        try {
            return DeviceInfo.checkAvailable(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return global IPv6 addresses of every active, non-virtual interface, keyed by interface name
     */
    public static Map<String, List<String>> getAllIPv6() {
        // Interfaces that are down, virtual or left with no global IPv6 address after filtering
        // are left out, so an empty map means none were found.
        Map<String, List<String>> ipv6Map = new HashMap<>();
        Enumeration<NetworkInterface> networkInterfaces;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            // Failing to list interfaces yields the empty map instead of an exception.
            return ipv6Map;
        }
        while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();
            boolean isUp;
            try {
                isUp = networkInterface.isUp();
            } catch (SocketException e) {
                e.printStackTrace();
                // An interface whose state cannot be read is treated as down and skipped.
                isUp = false;
            }
            if (isUp && !networkInterface.isVirtual()) {
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                List<String> addresses = new ArrayList<>();
                while (inetAddresses != null && inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (address instanceof Inet6Address && !address.isAnyLocalAddress()
                            && !address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        // strip the scope id after '%'
                        int scopeIndex = hostAddress.indexOf('%');
                        // For example "2001:db8::1%wlan0" becomes "2001:db8::1"; an index of 0 is
                        // not cut, so the string is never emptied.
                        if (scopeIndex > 0) {
                            hostAddress = hostAddress.substring(0, scopeIndex);
                        }
                        addresses.add(hostAddress);
                    }
                }
                String name = networkInterface.getName();
                if (!TextUtils.isEmpty(name) && !addresses.isEmpty()) {
                    ipv6Map.put(name, addresses);
                }
            }
        }
        Log.d(TAG, "getAllIPv6: " + ipv6Map);
        return ipv6Map;
    }


    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceid = "";

        return deviceid;
    }


    /** Device ids of the phone's slots; empty when the app may not read them (see getDeviceId). */
    public static List<String> getImeis(Context context) {
        List<String> ids = new ArrayList<>();
        // At most one entry: the single id from getDeviceId, added only when it is non-empty.
        String id = getDeviceId(context);
        if (!TextUtils.isEmpty(id)) {
            ids.add(id);
        }
        return ids;
    }

    /** Screen size in pixels as "widthxheight", e.g. "1080x2340". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** Whether the active connection is mobile data. */
    public static boolean isMobileConnected(Context context) {
        // Comparing from the literal means a null network type gives false.
        return "mobile".equals(NetworkUtil.getNetworkType(context));
    }

    /** Whether the device is built by one maker for another brand (brand differs from maker). */
    public static boolean hasOem() {
        // Case-insensitive, so BRAND "abc" with MANUFACTURER "ABC" gives false.
        return !TextUtils.isEmpty(Build.BRAND) && !TextUtils.isEmpty(Build.MANUFACTURER)
                && !Build.BRAND.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Huawei and Honor devices, where paying needs a signed-in account. */
    public static boolean isRestrictedDevice(Context context) {
        return isHuaweiPhone() || isHonorPhone();
    }

    public static String getLanguage(Context context) {
        // Returns the locale's language code only, for example "en", without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static long getFirstInstallTime(@NotNull Context context) {
        // Tries the helper's getPackageInfo first and falls back to loadPackageInfo; 0 means
        // neither returned info.
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfo(context, context.getPackageName());
        if (packageInfo == null) {
            packageInfo = PackageInfoHelper.loadPackageInfo(context, context.getPackageName(), true);
        }
        if (packageInfo != null) {
            return packageInfo.firstInstallTime;
        } else {
            return 0;
        }
    }

    public static long getLastUpdateTime(@NotNull Context context) {
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfo(context, context.getPackageName());
        if (packageInfo == null) {
            packageInfo = PackageInfoHelper.loadPackageInfo(context, context.getPackageName(), true);
        }
        if (packageInfo != null) {
            return packageInfo.lastUpdateTime;
        } else {
            return 0;
        }
    }

    /**
     * @return cpu model
     */
    public static String getCpuModel() {
        // /proc/cpuinfo is consulted before system properties; "Unknown" comes back only when both
        // sources fail.
        String modelFromHardware = getCpuInfoHardware();
        if (!"Unknown".equals(modelFromHardware)) {
            return modelFromHardware;
        }

        String modelFromPlatform = getCpuPlatform();
        if (!"Unknown".equals(modelFromPlatform)) {
            return modelFromPlatform;
        }

        return "Unknown";
    }


    public static String getDevice() {
        String device = "";
        try {
            device = Build.DEVICE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }


    public static String getSystemProperty(String propName) {
        try {
            // Runs the getprop shell command and keeps only the first output line; no output makes
            // readLine return null, and the resulting exception, like any other, yields "".
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            return line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCpuPlatform() {
        String[] props = {
                "ro.board.platform",
                "ro.hardware",
                "ro.mediatek.platform",
                "ro.product.board",
                "ro.chipname",
                "ro.hardware.chipname"
        };

        // Properties are tried in the listed order and the first value that is non-empty and does
        // not contain lowercase "unknown" wins.
        for (String prop : props) {
            String platform = getSystemProperty(prop);
            if (!TextUtils.isEmpty(platform) && !platform.contains("unknown")) {
                return toPlatformName(platform);
            }
        }

        return "Unknown";
    }


    public static String toPlatformName(String platform) {
        Map<String, String> platformMap = new HashMap<>();

        // The map is created empty, so on API 24 and up the result is the input upper-cased, for
        // example "abc123" becomes "ABC123"; older releases always get "Unknown".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return platformMap.getOrDefault(platform, platform.toUpperCase());
        } else {
            return "Unknown";
        }
    }

    public static String getCpuInfoHardware() {
        String line;
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            while ((line = br.readLine()) != null) {
                // The first line starting with "Hardware" or "model name" that has text after the
                // colon wins, for example "Hardware\t: ABC123" gives "ABC123".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    String[] parts = line.split(":\\s+", 2);
                    // A line with nothing after the colon does not split into two parts, so
                    // scanning continues.
                    if (parts.length > 1) {
                        return parts[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Unknown";
    }

    /**
     * @return total memory read from /proc/meminfo, as text
     */
    public static String getTotalMemory(boolean needHumanFriendly) {
        // Stays 0 when reading or parsing fails, which makes the result "0.00GB" or "0KB".
        long memInfo = 0;
        String str1 = "/proc/meminfo";
        String str2;

        FileReader localFileReader;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader(str1);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            // Only the first line is read, with the number taken as the second
            // whitespace-separated token, for example "MemTotal:  3906250 kB" gives 3906250, a kB
            // count.
            str2 = localBufferedReader.readLine();

            String[] array = str2.split("\\s+");
            String split = array[1];
            if (!TextUtils.isEmpty(split)) {
                memInfo = Long.parseLong(split);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (Exception ignored) {
            }
        }

        if (needHumanFriendly) {
            return formatGigabytes(memInfo);
        } else {
            // The value is in kB, so 524288 gives "512MB", and 1048576 or more goes to
            // formatGigabytes.
            if (memInfo < 1024) {
                return memInfo + "KB";
            } else if (memInfo < 1024 * 1024) {
                return memInfo / 1024 + "MB";
            } else {
                return formatGigabytes(memInfo);
            }
        }
    }

    public static boolean isMemoryLessThan4G(Context ctx) {
        // Requests the GB form, so a normal reading ends in "GB"; for example "3.73GB" parses to
        // 3.73, which counts as 4 GB or less, and so does exactly "4.00GB".
        String memoryTotal = PhoneInfoUser.getTotalMemory(true);
        Log.d(TAG, "memoryLessThan4G: " + memoryTotal);
        if (memoryTotal.endsWith("GB")) {
            float v = Float.parseFloat(memoryTotal.substring(0, memoryTotal.indexOf("GB")));
            if (v <= 4) {
                return true;
            }
        } else {
            // An empty string from a formatting failure lands here and gives false.
            return memoryTotal.endsWith("MB") || memoryTotal.endsWith("KB");
        }
        return false;
    }

    @NonNull
    public static String formatGigabytes(long sizeInBytes) {
        // Divides by 1024 twice, so a kB figure such as 3906250 becomes 3.73 in "3.73GB";
        // Locale.ENGLISH keeps the decimal point a dot, which the parser relies on.
        float sizeInGB = (float) sizeInBytes / 1024 / 1024;
        String result = "";
        try {
            result = String.format(Locale.ENGLISH, "%.2fGB", sizeInGB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the JVM "http.agent" property; a null or empty result from either
            // source is normalized to "".
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }

        Log.d(TAG, "getUa: " + userAgent);
        return userAgent;
    }

    public static boolean isMeizuPhone() {
        // Reads the inherited getters on every call rather than the cached static fields.
        String phoneBrand = PhoneInfoUser.getBrand();
        String phoneManufacturer = PhoneInfoUser.getManufacturer();
        Log.d(TAG, "isMEIZUPhone: " + phoneBrand + ", " + phoneManufacturer);
        return "meizu".equalsIgnoreCase(phoneBrand) || "meizu".equalsIgnoreCase(phoneManufacturer);
    }

    public static boolean isOppoPhone() {
        String phoneBrand = PhoneInfoUser.getBrand();
        String phoneManufacturer = PhoneInfoUser.getManufacturer();
        Log.d(TAG, "isOPPOPhone: " + phoneBrand + ", " + phoneManufacturer);
        // Matches any one of three names against either the brand or the manufacturer.
        return "oppo".equalsIgnoreCase(phoneBrand) || "oppo".equalsIgnoreCase(phoneManufacturer)
                || "realme".equalsIgnoreCase(phoneBrand) || "realme".equalsIgnoreCase(phoneManufacturer)
                || "oneplus".equalsIgnoreCase(phoneBrand) || "oneplus".equalsIgnoreCase(phoneManufacturer);
    }

    public static boolean isVivoPhone() {
        String phoneBrand = PhoneInfoUser.getBrand();
        String phoneManufacturer = PhoneInfoUser.getManufacturer();
        Log.d(TAG, "isVIVOPhone: " + phoneBrand + ", " + phoneManufacturer);
        return "vivo".equalsIgnoreCase(phoneBrand) || "vivo".equalsIgnoreCase(phoneManufacturer);
    }

    public static boolean isStubApp(ApplicationInfo appInfo) {
        // No custom Application class means a null className, reported as false.
        if (appInfo.className == null) {
            return false;
        }
        // 加固壳使用的"StubApp"入口类名
        if (appInfo.className.startsWith("com.qihoo.util.StubApp")) {
            return true;
        }
        if (appInfo.className.startsWith("com.stub.StubApp")) {
            return true;
        }
        return false;
    }

    public static boolean isHuaweiModel() {
        // Fetched only when the cached model is empty.
        if (TextUtils.isEmpty(model)) {
            model = PhoneInfoUser.getModel();
        }

        boolean isHuawei = false;
        for (String s : huaweiModels) {
            if (s.equalsIgnoreCase(model)) {
                isHuawei = true;
                break;
            }
        }

        Log.d(TAG, "isHuaweiModel: " + isHuawei);
        return isHuawei;
    }

    public static boolean isHuaweiPhone() {
        if (TextUtils.isEmpty(brand)) {
            brand = PhoneInfoUser.getBrand();
        }

        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = PhoneInfoUser.getManufacturer();
        }

        // True when either the brand or the manufacturer matches, ignoring case.
        boolean isHuawei = "huawei".equalsIgnoreCase(brand) || "huawei".equalsIgnoreCase(manufacturer);
        Log.d(TAG, "isHuaweiPhone: " + isHuawei);

        return isHuawei;
    }

    public static boolean isHonorPhone() {
        if (TextUtils.isEmpty(brand)) {
            brand = PhoneInfoUser.getBrand();
        }

        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = PhoneInfoUser.getManufacturer();
        }

        boolean isHonor = "honor".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(manufacturer);
        Log.d(TAG, "isHonorhone: " + isHonor);

        return isHonor;
    }

    public static boolean isEmulator(Context context) {
        if (isEmulatorCache != null) {
            return isEmulatorCache;
        } else {
            // Stored value -1 means nothing saved yet, 1 means emulator, and any other value reads
            // as not an emulator.
            int isLocalEmulator = SpM.getInt(context, "user_phone_info", "phone_emulator", -1);
            boolean isEmulator = false;
            if (isLocalEmulator == -1) {
                isEmulator = false;
            } else if (isLocalEmulator == 1) {
                isEmulator = true;
            }

            if (isLocalEmulator == -1) {
                // Computed once with the imported Emulator helper and saved as 1 or 0, so later
                // cold starts skip the check.
                isEmulator = Emulator.isEmulator();

                Log.d(TAG, "isEmulator: emulator = " + isEmulator);
                SpM.putInt(context, "user_phone_info", "phone_emulator", isEmulator ? 1 : 0);
            }
            Log.d(TAG, "isEmulator: " + isEmulator);
            isEmulatorCache = isEmulator;
            return isEmulator;
        }
    }

    public static String getAid(Context ctx) {
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }

        // Each empty result falls through: memory, then the stored value, then a fresh query; only
        // a non-empty query result is written back.
        aid = SpM.getString(ctx, "user_phone_info", "phone_aid", "");

        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }

        aid = DeviceInfo.queryAid(ctx);
        if (!TextUtils.isEmpty(aid)) {
            SpM.putString(ctx, "user_phone_info", "phone_aid", aid);
        }

        return aid;
    }

    public static boolean isZeroAid(Context ctx) {
        String aid = getAid(ctx);

        if (TextUtils.isEmpty(aid)) {
            return true;
        }
        char[] chars = aid.toCharArray();

        int zeroCount = 0;
        for (char c : chars) {
            if (c == '0') {
                zeroCount++;
            }
        }

        // True only when every character is '0', for example "0000"; "0000-0000" gives false
        // because '-' is not counted.
        return zeroCount == chars.length;
    }

}
