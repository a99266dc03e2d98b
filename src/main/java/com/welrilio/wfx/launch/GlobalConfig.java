/*
 * Process-wide static configuration: holds the Application and Context, reads two display-style
 * values from the global_config preferences, maps a style number to a group name through
 * styleGroupTable, and offers permission, storage and throttle checks. mDisplayStyle caches the
 * first style; getDisplayStyle fills it only while it is -1 and a context is given, and getGroup,
 * isNotStyleNine and isSpecialGroup build on it. findGroup reads the static context, or the
 * application when that is null, so one of them must be set before it can store a fallback. The
 * second style is never cached and is read from preferences on each call.
 */
package com.welrilio.wfx.launch;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.DisplayStyleHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.app.ProcessInfo;

public class GlobalConfig {

    private static final String TAG = "GlobalConfig";
    public static final String HELLO_PREFS_NAME = "hello";
    public static final String MAIN_PREFS_NAME = "main_process";

    /**
     * Both the hello and main_process preference files hold this key; getNewUserTime reads it from
     * each.
     */
    public static final String NEW_USR_TIME = "new_usr_time";

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setContext(Context cnt) {
        context = cnt;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static void setInitialized(boolean init) {
        isInitialized = init;
    }

    /**
     * Loads defDisplayStyle only while the cache is -1 and a context is given. A missing key reads
     * as -1, so the cache stays empty and the next call reads preferences again. With a null
     * context and no cache, the result is -1. Once a value is cached, later changes to the stored
     * preference are not seen here.
     */
    public static int getDisplayStyle(Context context) {
        if (mDisplayStyle == -1 && context != null) {
            mDisplayStyle = context.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE)
                                   .getInt(PREF_DEF_DISPLAY_STYLE, -1);
        }

        return mDisplayStyle;
    }

    public static int getDisplayStyle2(Context context) {
        // Unlike getDisplayStyle, this reads preferences on every call. A missing key, or a stored
        // -1, becomes STYLE_DEFAULT (7). The context must be non-null.
        int style = context.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE)
                           .getInt(PREF_DEF_DISPLAY_STYLE_2, -1);
        if (style == -1) {
            style = STYLE_DEFAULT;
        }
        return style;
    }

    public static void setDisplayStyle2(Context context, int displayStyle) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A following getDisplayStyle2 in this process therefore already sees the new value.
        // DisplayStyleHelper is then given the same style.
        context.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE).edit()
               .putInt(PREF_DEF_DISPLAY_STYLE_2, displayStyle).apply();
        DisplayStyleHelper.setStyle(displayStyle);
    }

    public static int getStyleCode(Context context) {
        // Worked values: a default second style gives 2 + 1 + 1 = 4; any other gives 2 + 1 = 3.
        int code = 2;
        if (isDefaultStyle(context)) {
            code = code + 1;
        }
        return code + 1;
    }

    public static boolean isDefaultStyle(Context context) {
        int styleCode2 = getDisplayStyle2(context);
        return styleCode2 == STYLE_DEFAULT;
    }

    public static boolean isNotStyleNine(Context context) {
        // Relies on the cached first style. With no stored style and no context, it compares -1
        // and returns true.
        int displayStyle = getDisplayStyle(context);
        return displayStyle != 9;
    }

    public static String getGroup(Context context) {
        // Fills the cache when it is empty, then looks up mDisplayStyle even if it is still -1.
        // findGroup treats -1 as an unknown style.
        if (mDisplayStyle == -1) {
            getDisplayStyle(context);
        }
        return findGroup(mDisplayStyle);
    }

    public static String findGroup(int displayStyle) {

        LogUtil.d(TAG, "getGroup: style = " + displayStyle);

        // Linear scan that parses each row's first entry as an integer on every call; the first
        // matching row wins. Example: 58 matches the row 58/C1 and returns C1.
        for (int i = 0; i < styleGroupTable.length; i++) {

            if (displayStyle == Integer.parseInt(styleGroupTable[i][0])) {
                return styleGroupTable[i][1];
            }
        }

        // unknown style: the main process falls back to style 103
        if (displayStyle != 103) {
            // Uses the static context field, or the application when that is null, because
            // findGroup takes no context. The fallback is written only when the current process
            // name equals that context's package name. Other processes, or a call made before
            // either field is set, just get DEF_I3. The mDisplayStyle cache is left unchanged by
            // this write.
            Context appContext = context;
            String PName = ProcessInfo.getProcessName();
            Log.d(TAG, "getGroup: PName = " + PName);
            if (appContext == null) {
                appContext = application;
            }

            if (appContext != null) {
                if (TextUtils.equals(PName, appContext.getPackageName())) {
                    appContext.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE)
                              .edit().putInt(PREF_DEF_DISPLAY_STYLE, 103).apply();
                }
            }
        }
        // Every style without a table row, including -1, ends here. The table also maps 103 to
        // this group name.
        return "DEF_I3";
    }

    public static long getNewUserTime(Context context) {

        // Missing keys read as 0, so with neither file set the result is 0. Otherwise the larger
        // of the two values is returned: 1000 and 2500 give 2500.
        SharedPreferences prefs = context.getSharedPreferences(HELLO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences prefs2 = context.getSharedPreferences(MAIN_PREFS_NAME, Context.MODE_PRIVATE);

        long new_usr_time = prefs.getLong(NEW_USR_TIME, 0);
        long new_usr_time2 = prefs2.getLong(NEW_USR_TIME, 0);

        LogUtil.d(TAG, "getNewUserTime: new_usr_time = " + new_usr_time + " , " + new_usr_time2);

        return new_usr_time2 > new_usr_time ? new_usr_time2 : new_usr_time;
    }

    // 每五分钟最多放行一次
    public static boolean isThrottleExpired() {
        // lastCheckTime starts at 0, so the first call passes. Each passing call stores now, and
        // later calls pass only after more than 300000 ms. Math.abs also lets a call pass when the
        // clock has moved back by more than five minutes.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastCheckTime) > 5 * 60 * 1000) {
            lastCheckTime = now;
            return true;
        }
        return false;
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static boolean isSpecialStyle(int style) {
        // Only the first column of specialStyleTable is compared; its group names are not read
        // here.
        for (int i = 0; i < specialStyleTable.length; i++) {
            if (style == Integer.parseInt(specialStyleTable[i][0])) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasExternalStorage(Context context) {
        // Passing true means the media-location permission is never required on this path.
        return checkExternalStorage(context, true);
    }

    public static boolean checkExternalStorage(Context c,boolean ignoreMediaLocation) {
        try {
            // A null c falls back to the stored Application. On Android M or later, with a target
            // of M or later, runtime permissions decide the result; otherwise only the mount state
            // counts. Any exception is printed and yields false.
            Context context = c == null?getApplication() : c;
            if (context!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // On R or later, with a target of R or later, all-files access returns true at
                // once and skips the permission and mount checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                    boolean externalStorageManager = Environment.isExternalStorageManager();
                    Log.d(TAG,"hasExternalStorage: externalStorageManager = " + externalStorageManager);
                    if (externalStorageManager) {
                        return true;
                    }
                }
                // Without WRITE_EXTERNAL_STORAGE the result is false, even if storage is mounted.
                boolean notHasSdPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                LogUtil.d(TAG,"hasExternalStorage: notHasSdPermission = "+notHasSdPermission);
                boolean hasSdPermission = !notHasSdPermission;
                if (!hasSdPermission) {
                    return false;
                }
                boolean accessMediaLocation = true;
                // ACCESS_MEDIA_LOCATION is checked only from Q on, and only when
                // ignoreMediaLocation is false; otherwise it counts as granted.
                if (!ignoreMediaLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    accessMediaLocation = context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }
                LogUtil.d(TAG,"hasExternalStorage: accessMediaLocation="+accessMediaLocation);
                // Both conditions must hold. A read-only mount reports a different state string,
                // so it gives false.
                boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && accessMediaLocation;

                return result;
            }

            // Reached below M, for a target below M, or when no context is available at all. Only
            // MEDIA_MOUNTED counts as present.
            String str = Environment.getExternalStorageState();

            if (str != null) {
                return str.equals(Environment.MEDIA_MOUNTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * -1 means not yet loaded. Because the field is public, callers outside this class can read or
     * overwrite the cache.
     */
    public static int mDisplayStyle = -1;
    protected static boolean isInitialized = false;

    public static void reset(Context context) {
    }

    public static boolean hasPhoneStatePermission(Context context) {
        // Below M, permissions are granted at install, so the context is not touched and the
        // result is true. From M on, the runtime check decides, and the context must be non-null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission
                (Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Set through setApplication and setContext. findGroup and checkExternalStorage fall back on
     * these fields when they have no context of their own.
     */
    protected static Application application;
    protected static Context context;
    public static final String GLOBAL_PREFS_NAME = "global_config";

    /**
     * defDisplayStyle backs the cached style and the 103 fallback; defDisplayStyle2 backs
     * getDisplayStyle2 and setDisplayStyle2 and is never cached.
     */
    protected static final String PREF_DEF_DISPLAY_STYLE = "defDisplayStyle";
    protected static final String PREF_DEF_DISPLAY_STYLE_2 = "defDisplayStyle2";

    //use group style table , eg: string[group num][0] inner is style number
    public static final String[][] styleGroupTable = {
            {"57", "B1"},
            {"58", "C1"},
            {"59", "D1"},
            {"77", "B2"},
            {"78", "C2"},
            {"79", "D2"},
            {"60", "E1"},
            {"61", "F1"},

            {"86", "V1"},
            {"87", "W1"},
            {"103", "DEF_I3"},
            {"49", "T"},

            {"55", "Z"},
            {"56", "A1"},
            {"33", "D"},
            {"36", "G"},
            {"68", "M1"},

            {"73", "I2"},
            {"75", "Z2"},
            {"76", "A2"},

            {"80", "P1"},
            {"81", "Q1"},
            {"82", "R1"},
            {"83", "S1"},
            {"84", "T1"},

            {"90", "AA"},
            {"91", "AB"},
            {"92", "AC"},
            {"93", "AD"},
            {"94", "AE"},

            {"100", "I3"},

            {"97", "AH"},
            {"98", "AI"},
            {"99", "AJ"},

            {"101", "AK"},
            {"102", "AL"},

            {"104", "AM"},
            {"105", "AN"},
            {"106", "AO"},
            {"107", "AP"},
            {"108", "AK1"},
            {"109", "AE1"},
            {"110", "AH1"},
            {"111", "AI1"},
            {"112", "AQ"},
            {"113", "AR"},
            {"114", "AS"},
            {"115", "AT1"},
            {"116", "AU1"},
            {"117", "AV1"},
            {"118", "AW1"},
            {"119", "AX1"},
            {"120", "AY1"},
            {"121", "AZ1"},
            {"122", "BA1"},
            {"123", "AZ2"},
            {"124", "BB1"},
            {"125", "BC1"},
            {"126", "BD1"},
            {"127", "BE1"},

            {"128", "AM1"},

            {"129", "BF1"},

            {"130", "BG1"},
            {"131", "BH1"},
            {"132", "BI1"},
            {"133", "BJ1"},
            {"134", "BK1"},

            {"135", "BL1"},
            {"136", "BM1"},
            {"137", "BN1"},
            {"138", "BO1"},
            {"139", "AQ1"},

            {"140", "BH2"},
            {"141", "BO2"},
            {"142", "BP1"},
            {"143", "BB2"},
            {"144", "BC2"},
            {"145", "BQ1"},
            {"148", "BS1"},

            {"146", "AV2"},

            {"147", "BR1"},

            {"149", "BM2"},
            {"151", "BM3"},

            {"150", "BT"},

            {"152", "BU1"},
            {"153", "BW1"},
            {"154", "BV1"},
            {"155", "BX1"},
            {"156", "BY1"},
            {"157", "BZ1"},
            {"158", "CA1"},
            {"159", "CB1"},
            {"160", "CC1"},
            {"161", "CD1"},
            {"162", "CE1"},
            {"163", "CF1"},
            {"164", "CG1"},
            {"165", "CH1"},
            {"166", "CI1"},
            {"167", "CJ1"},
            {"168", "CK1"},
            {"169", "CL1"},
            {"170", "CM1"},
            {"171", "CN1"},
            {"172", "CO1"},
            {"173", "CJ2"},
            {"174", "CP1"},
            {"175", "CQ1"},
            {"176", "CR1"},
            {"177", "CO2"},
            {"178", "CS1"},
            {"179", "CM2"},
            {"180", "CT1"},
            {"181", "CU1"},
            {"182", "CV1"},
            {"183", "CQ2"},
            {"184", "CW1"},
            {"185", "CX1"},
            {"186", "CY1"},
            {"187", "CZ1"},
            {"188", "DA1"},
            {"189", "DB1"},
            {"190", "DC1"},
            {"191", "DE1"},
            {"192", "DF1"},

            {"195", "DG1"},
            {"194", "DH1"},
            {"193", "CK2"},

            {"196", "DI1"},
            {"197", "CK3"},
            {"198", "CK4"},
            {"199", "DJ1"},
            {"200", "DK1"},
            {"201", "DL1"},
            {"202", "DM1"},
            {"203", "DN1"},
            {"204", "DO1"},
            {"205", "DP1"},
            {"206", "DQ1"},
            {"207", "DR1"},
            {"208", "DS1"},
            {"209", "DT1"},
            {"210", "DU1"},
            {"211", "DV1"},
            {"212", "DW1"},
            {"213", "DX1"},
            {"214", "DY1"},
            {"215", "DZ1"},
            {"216", "EA1"},
            {"217", "EB1"},
            {"218", "EC1"},
            {"219", "ED1"},
            {"220", "EE1"},
            {"221", "EF1"},
            {"222", "EG1"},
            {"223", "EH1"},
            {"224", "EI1"},
            {"225", "EJ1"},
            {"226", "EK1"},
            {"227", "EL1"},
            {"228", "EM1"},
            {"229", "EN1"},
            {"230", "EO1"},
            {"231", "EP1"},
            {"232", "EQ1"},


            {"233", "EQ2"},
            {"234", "ER1"},
            {"235", "ER2"},
            {"236", "ES1"},
            {"237", "ET1"},

            {"238", "EU1"},
            {"239", "EV1"},
            {"240", "EW1"},
            {"241", "EX1"},
            {"242", "EY1"},
            {"243", "EZ1"},
            {"244", "FA1"},
            {"245", "FB1"},
            {"246", "FA2"},
            {"247", "FB2"},

            {"248", "FC1"},
            {"249", "FD1"},

            {"250", "FE1"},

            {"251", "FF1"},

            {"252", "FG1"},
            {"253", "FH1"},
            {"254", "FI1"},
            {"255", "FJ1"},
            {"256", "FK1"},
            {"257", "FL1"},
            {"258", "FM1"},
            {"259", "FN1"},
            {"260", "FO1" },
            {"261", "FP1" },
            {"262", "FQ1" },

            {"263", "FR1"},
            {"264", "FS1"},
            {"265", "FT1"},
            {"266", "FU1"},
            {"267", "FV1"},
            {"268", "FW1"},

            {"269", "FX1"},
            {"270", "FY1"},
            {"271", "FZ1"},
            {"272", "GA1"},
            {"273", "GB1"},
            {"274", "GC1"},
            {"275", "GD1"},
            {"276", "GE1"},
            {"277", "GF1"},
            {"278", "GG1"},
            {"279", "GH1"},
            {"280", "GI1"},
            {"281", "GJ1"},
            {"282", "GK1"},
            {"283", "GL1"},
            {"284", "GM1"},
            {"285", "GN1"},
            {"286", "GO1"},
            {"287", "GP1"},
            {"288", "GQ1"},
            {"289", "GR1"},
            {"290", "GS1"},
            {"291", "GT1"},
            {"292", "GU1"},
            {"293", "GV1"},
            {"294", "GA2"},
            {"295", "GE2"},
            {"296", "GW1"},
            {"297", "GX1"},
            {"298", "GY1"},

            {"299", "GE3"},
            {"300", "GN3"},
            {"301", "GZ1"},
            {"302", "GA3"},
            {"303", "GE5"},
            {"304", "GA5"},

    };

    /**
     * Its two rows are the same as the last two rows of styleGroupTable.
     */
    public static String[][] extraGroupTable = {
            {"303", "GE5"},
            {"304", "GA5"},
    };


    public static boolean hasExtraFlag;

    /**
     * Uses the same row layout as styleGroupTable. Every row in tables E, F and G also appears
     * there with the same group name.
     */
    public static final String[][] groupTableE = {
            {"268", "FW1"},
            {"299", "GE3"},
            {"300", "GN3"},
            {"290", "GS1"},
            {"291", "GT1"},
    };

    public static final String[][] groupTableF = {
            {"269", "FX1"},
            {"296", "GW1"},
            {"270", "FY1"},
            {"297", "GX1"},
            {"298", "GY1"},
            {"301", "GZ1"},
    };

    public static final String[][] groupTableG = {
            {"268", "FW1"},
            {"302", "GA3"},
            {"299", "GE3"},
            {"290", "GS1"},
            {"291", "GT1"},
            {"293", "GV1"},
    };

    /**
     * Tables H through L are final and empty, so they add no rows to groupSets.
     */
    public static final String[][] groupTableH = {};

    public static final String[][] groupTableI = {};

    public static final String[][] groupTableJ = {};

    public static final String[][] groupTableK = {};

    public static final String[][] groupTableL = {};

    /**
     * M and N are not final. Assigning a new array to either field later does not change
     * groupSets, which keeps the arrays present at class initialization.
     */
    public static String[][] groupTableM = {};
    public static String[][] groupTableN = {};

    /**
     * Indexed in declaration order: index 0 is table E and index 9 is table N.
     */
    public static final String[][][] groupSets = {
            groupTableE,
            groupTableF,
            groupTableG,
            groupTableH,
            groupTableI,
            groupTableJ,
            groupTableK,
            groupTableL,
            groupTableM,
            groupTableN
    };

    //use group style table , eg: string[group num][0] inner is style number
    public static String[][] specialStyleTable = {
            {"75", "Z2"},
            {"76", "A2"},
            {"68", "M1"},
            {"80", "P1"},
            {"81", "Q1"},
            {"82", "R1"},
            {"83", "S1"},
    };

    /**
     * getDisplayStyle2 returns this value when no second style is stored, and isDefaultStyle tests
     * against it.
     */
    public static final int STYLE_DEFAULT = 7;

    public static boolean isSpecialGroup(Context context) {
        // Relies on the cached first style. In styleGroupTable, these three numbers map to CK2,
        // CK3 and CK4.
        int i = getDisplayStyle(context);
        return i == 193 || i == 197 || i == 198;
    }

    /**
     * Shared by every caller of isThrottleExpired. Writing it from outside moves the start of the
     * five-minute window.
     */
    public static long lastCheckTime = 0;
}
