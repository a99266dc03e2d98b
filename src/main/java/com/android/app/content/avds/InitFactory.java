/*
 * Turns a numeric ad platform type into an AvdsFactory instance. getFactoryByType looks the type
 * up in the FactoryData list, falling back to a built-in switch of class and jar names. It then
 * loads the class by reflection, loading a dynamic jar first if the class is absent, and gets an
 * instance through a static getInstance. It drops factories whose jar is below a minimum version,
 * then sets the platform id, application and personal-ads status and initialises the SDK.
 * initAdFactory caches each created factory per type in a concurrent map so repeated calls reuse
 * one instance.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ReflectUtil;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.SdkInitHelper;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.app.launch.CommonIntent;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.VipStatusHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InitFactory {
    private static final String TAG = "InitFactory";
    public static final String KEY_B_TOTAL = "b_total";
    public static final String KEY_SP_TOTAL = "sp_total";
    public static String KEY_SPLASH_APP_NAME = "al";
    public static final String KEY_CH_NAME = "cl";
    public static final String KEY_BANNER_NAME = "bl";
    public static final String KEY_SPLASH_NAME = "sl";
    public static final String KEY_ICON_NAME = "ic";
    public static final String KEY_CH_TOTAL = "ch_total";
    public static String KEY_SP_APP_TOTAL = "sp_app_total";

    public static final String KEY_INTERSTITIAL_NAME = "interstitial";

    public static final String KEY_REWARD_SETTING = "lookActivity";
    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    public static final String KEY_REWARD = "reward_";

    public static final String ADSP_NAME = "adSwitcher";
    public static final String ADTIMESP_NAME = "adSwitcherTime";


    public static final String KEY_BAN_SC_TIME = "scti";
    public static final String KEY_BANNER_SHOW_STATUS = "sp_banner_show_status";
    public static final String KEY_BANNER_SHOW_CONTROL = "bsc16022";
    public static final String KEY_BDCC = "bdallice";


    public static final String KEY_LASTTIME = "lasttime";
    public static final String KEY_FAILE_COUNT = "failedcount";
    public static final String KEY_CON = "con";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CODE_TIME = "codetime";
    public static final String KEY_TIME = "time";
    public static final String KEY_POS = "pos";
    public static final String KEY_CH = "ch";
    public static final String KEY_BID = "bid";

    public static final String KEY_FLAG = "flag";

    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";
    public static final String KEY_SPLASH_TAG = "sp";


    public static final String JAR_NAME_WX = "wx";
    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JRTT_NEW_NAME = "jrttnew";
    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_JINGDONG = "jingdong";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_KS = "ks";
    public static final String JAR_NAME_GDT_TEMPLET = "gdtTemplet";
    public static final String JAR_NAME_TANX = "tanx";
    public static final String JAR_NAME_GDT_NEW2 = "gdtnew2";
    public static final String JAR_NAME_JD_PAY = "jdpay";
    public static final String JAR_NAME_YINLIAN = "yinLianPay";
    public static final String JAR_NAME_OPPO_OPERATE = "oppoOperate";
    public static final String JAR_NAME_FUSION = "fusion";

    private static final String ASSET_BD_NAME = "bdxadsdk.jar";
    private static final String ASSET_JRTT_NAME = "435388294";
    private static final String ASSET_ZM_NAME = "applist.json";
    private static final String ASSET_JINGDONG_NAME = "jad_click.json";
    private static final String ASSET_GDT_NAME = "gdt_plugin/gdtadv2.jar";
    private static final String ASSET_KS_NAME = "ksad_common_encrypt_image.png";
    private static final String ASSET_TANX_NAME = "orange.json";
    private static final String ASSET_FUSION_NAME = "fusv1.jar";
    private static final String ASSET_YIN_LIAN_NAME = "data.bin";


    //最低支持的jar版本
    private static final int JAR_TANX_LIMITED_VER = 15;
    private static final int JAR_GDTNEW_LIMITED_VER = 97;
    private static final int JAR_ZM_LIMITED_VER = 66;
    private static final int JAR_JRTTNEW_LIMITED_VER = 82;
    private static final int JAR_JD_LIMITED_VER = 43;
    private static final int JAR_BD_LIMITED_VER = 81;
    private static final int JAR_KS_LIMITED_VER = 18;

    /**
     * Reads the limit from DYNAMIC_JARS; an unknown name returns 0, and so do the entries built
     * with limit 0 such as "wx", "zm" and "fusion".
     */
    public static int getLimitedVersion(String name) {
        AdJarBean bean = DYNAMIC_JARS.get(name);
        return bean != null ? bean.limitVersion : 0;
    }

    /**
     * Keyed by jar name, filled once by an instance initializer; an entry with a null assetsName
     * ("wx") makes getSdkAssetFileName return null just as an unknown name does.
     */
    public static final Map<String, AdJarBean> DYNAMIC_JARS = new HashMap<String, AdJarBean>() {
        {
            put(JAR_NAME_BAI_DU, new AdJarBean(true, JAR_BD_LIMITED_VER, ASSET_BD_NAME));
            put(JAR_NAME_GDTNEW, new AdJarBean(true, JAR_GDTNEW_LIMITED_VER, ASSET_GDT_NAME));
            put(JRTT_NEW_NAME, new AdJarBean(true, JAR_JRTTNEW_LIMITED_VER, ASSET_JRTT_NAME));
            put(JAR_NAME_JINGDONG, new AdJarBean(false, JAR_JD_LIMITED_VER, ASSET_JINGDONG_NAME));
            put(JAR_NAME_WX, new AdJarBean(true, 0, null));
            put(JAR_NAME_ZM, new AdJarBean(true, 0, ASSET_ZM_NAME));
            put(JAR_NAME_KS, new AdJarBean(false, JAR_KS_LIMITED_VER, ASSET_KS_NAME));
            put(JAR_NAME_TANX, new AdJarBean(false, JAR_TANX_LIMITED_VER, ASSET_TANX_NAME));
            put(JAR_NAME_FUSION, new AdJarBean(true, 0, ASSET_FUSION_NAME));
        }
    };

    /**
     * Holds one jar's settings: an enabled flag, a minimum version and the asset file name, all
     * given to the constructor.
     */
    public static class AdJarBean {

        public boolean enable;

        public int limitVersion;

        public String assetsName;

        public AdJarBean(boolean enable, int limit, String name) {
            this.enable = enable;
            this.limitVersion = limit;
            this.assetsName = name;
        }

        @Override
        public String toString() {
            return "{ enable : " + enable + " limitVersion : " + limitVersion + " assetsName : " + assetsName + "}";
        }
    }

    /**
     * These totals start at 1 and share their names with the KEY_*_TOTAL strings above.
     */
    public static int b_total = 1;
    public static int sp_total = 1;
    public static int ch_total = 1;
    public static int sp_app_total = 1;

    /**
     * Filled by initAdFactory with one factory per platform type; a concurrent map because
     * initAdFactory may run off the main thread for types of 1000 and above.
     */
    private static Map<Integer, AvdsFactory> avdsFactoryMap = new ConcurrentHashMap<>();

    public static String getSdkAssetFileName(String jarName) {
        AdJarBean bean = DYNAMIC_JARS.get(jarName);
        return bean != null ? bean.assetsName : null;
    }

    /**
     * Joins a key prefix and a platform id, e.g. ("adSwitcher", 5) gives "adSwitcher_5".
     */
    public static String getPref(String pref, int adPlatId) {
        return pref + "_" + adPlatId;
    }

    /**
     * Returns null on any failed step: the VIP gate, no class name for the type, a class that
     * cannot be loaded, a missing companion class, a jar below its minimum version, or the
     * personal-ads check.
     */
    public static AvdsFactory getFactoryByType(Context context, int type) {
        LogUtil.d(TAG, "getFactoryByType type : " + type + " context : " + context);

        // A user for whom this check is true gets no factory unless they are VIP.
        if (VipStatusHelper.checkIsFirstEnterInDueFreePay(context)) {
            if (!VipStatusHelper.isVip(context)) {
                LogUtil.d(TAG, "getFactoryByType checkIsFirstEnterInDueFreePay" );
                return null;
            }
        }

        String jarName = null;
        String factoryName = "";

        // Set lazily because ReflectUtil.loadClass below depends on it; an existing loader is
        // kept.
        if (ReflectUtil.classLoader == null) {
            ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
        }

        boolean find = false;
        // The first entry whose "con" equals the type as a decimal string wins, e.g. type 33
        // matches "33", and supplies the class name ("jf") and jar name ("jn").
        ArrayList<HashMap<String, String>> factories = FactoryData.getFactoryData(false, context);
        for (int i = 0; i < factories.size(); i++) {
            Map<String, String> m = factories.get(i);
            if (Integer.valueOf(type).toString().equals(m.get("con"))) {
                factoryName = m.get("jf");
                jarName = m.get("jn");
                find = true;
                break;
            }
        }
        // Reached only when FactoryData has no entry for the type.
        if (!find) {
            LogUtil.d(TAG, "type:_" + type);
            switch (type) {
                case 1:
                case 100:
                case 101:
                    // For these three types, SDK preparation and the cached-file cleanup run
                    // before any class is loaded.
                    SdkInitHelper.getInstance().prepare(context);
                    deleteBaiduDynamicFile(context);
                    factoryName = "com.android.app.content.avds.baidu.BdFactory";
                    jarName = JAR_NAME_BAI_DU;
                    break;
                // These types, like 70, 72 and 79, leave factoryName empty, so the method returns
                // null unless FactoryData matched them.
                case 88:
                case 89:
                case 90:
                    break;
                case 48:
                case 76:
                    factoryName = "com.android.app.content.ks.KsFactory";
                    jarName = JAR_NAME_KS;
                    break;
                case 33:
                    jarName = JAR_NAME_GDTNEW;
                    factoryName = "com.android.app.content.avds.gdttempletnativead_new.GdtnewFactory";
                    break;
                // Type 93 first builds and caches the factory for type 17; if that gives null,
                // factoryName stays empty and type 93 also returns null.
                case 93:
                    if (initAdFactory(context, 17) != null) {
                        factoryName = "com.android.app.content.fusion.FusionFactory";
                    }
                    jarName = JAR_NAME_FUSION;
                    break;
                case 17:
                    jarName = JAR_NAME_GDTNEW;
                    factoryName = "com.android.app.content.avds.guangdiantongnew.GdtnewFactory";
                    break;
                case 31:
                case 85:
                    jarName = JRTT_NEW_NAME;
                    factoryName = "com.android.app.content.avds.jrttnew.JrttNewFactory";
                    break;
                case 36:
                    jarName = JAR_NAME_GDTNEW;
                    factoryName = "com.android.app.content.avds.guangdiantong2_new.GdtnewFactory";
                    break;
                case 81:
                case 82:
                case 83:
                case 84:
                    jarName = JAR_NAME_TANX;
                    factoryName = "com.android.app.content.tanx.TanxFactory";
                    break;
                case 70:
                case 72:
                    break;
                case 79:
                    break;
                case 80:
                case 86:
                case 91:
                    jarName = JAR_NAME_GDTNEW;
                    factoryName = "com.android.app.content.avds.guangdiantong3_new.GdtnewFactory";
                    break;
                case 71:
                    jarName = JRTT_NEW_NAME;
                    factoryName = "com.android.app.content.avds.jrttnew.JrttNewRenderFactory";
                    break;
                default:
                    // Ranges are tested in order, e.g. 42 gives JrttNewFactory37, 1040 gives
                    // ZmMFFactory, and 1000 or 1060 give ZmFactory; any other unlisted type leaves
                    // factoryName empty.
                    if (type >= 37 && type <= 49 && type != 48) {
                        jarName = JRTT_NEW_NAME;
                        factoryName = "com.android.app.content.avds.jrttnew.JrttNewFactory37";
                    } else if (type >= 1030 && type <= 1050) {
                        jarName = JAR_NAME_ZM;
                        factoryName = "com.android.app.content.avds.zhuomeng.ZmMFFactory";
                    } else if (type >= 1000) {
                        jarName = JAR_NAME_ZM;
                        factoryName = "com.android.app.content.avds.zhuomeng.ZmFactory";
                    }
                    break;
            }

        }

        // A class name that is empty or the literal text "null" (in any case) counts as no
        // factory.
        if (!TextUtils.isEmpty(factoryName) && !"null".equalsIgnoreCase(factoryName)) {
            Log.d(TAG, "getFactoryByType factoryName : " + factoryName + " type : " + type);
            Class aClass = ReflectUtil.loadClass(factoryName);
            LogUtil.d(TAG, "getFactoryByType jarName : " + jarName + " aClass : " + aClass);
            // On a first miss the jar is loaded and the lookup tried once more; without a jar name
            // the retry reuses the same class loader.
            if (aClass == null) {
                if (!TextUtils.isEmpty(jarName)) {
                    InitialData.getInstance(context).loadDynamicJar(jarName, factoryName);
                }
                aClass = ReflectUtil.loadClass(factoryName);
            }
            LogUtil.d(TAG, "getFactoryByType jarName : " + jarName + " factoryName :  " + factoryName + " aClass : " + aClass);
            // A "jrttnew" factory is only usable when this second class can also be loaded;
            // otherwise the method gives up before creating an instance.
            if("jrttnew".equals(jarName) && aClass != null){
                Class aClass1 = ReflectUtil.loadClass("com.bytedance.pangle.servermanager.MainServerManager");
                LogUtil.d(TAG, "getFactoryByType MainServerManager : " + aClass1 );
                if(aClass1 == null){
                    Log.e(TAG, "getFactoryByType MainServerManager is null" );
                    return null;
                }
            }
            // For "gdtnew" the pay lookup runs only when the class is missing, and its result is
            // only logged; the flow goes on either way.
            if("gdtnew".equals(jarName) ) {
                Class wxaip = ReflectUtil.loadClass("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                Log.d(TAG, "getFactoryByType: WXAPIFactory = " + wxaip);
                if(wxaip == null){
                    Log.d(TAG, "getFactoryByType: " + PayType.getPayByType(context, 5));
                }
            }
            if (aClass != null) {
                // Reinitialises the shared intent setup before reloading so that the reloaded jar
                // sees it.
                if (InitialData.needReloadJar(context, jarName)) {
                    CommonIntent.init(context);
                    InitialData.getInstance(context).reloadJar(context, jarName, factoryName, null);
                }
                boolean multiLoadJar = false;
                // Types in these groups, and any type above 1000, are built with the two-argument
                // getInstance(Context, int).
                if (type >= 37 && type <= 49 && type != 48) {
                    multiLoadJar = true;
                }
                boolean splitPrecess = type == 70
                        || type == 79
                        || type == 90
                        || type == 88;
                boolean genericFactory = type == 31 || type == 85;
                boolean tanxType = type == 81 || type == 82 || type == 83 || type == 84;
                boolean gdtType = type == 80 || type == 86 || type == 91;
                boolean ksType = type == 100 || type == 1 || type == 101;
                AvdsFactory adf = null;
                // Note 1000 itself is not above 1000, so ZmFactory for type 1000 goes straight to
                // the one-argument getInstance, while 1001 tries the two-argument one first.
                if ((genericFactory || multiLoadJar ||
                        type > 1000 ||
                        splitPrecess ||
                        tanxType ||
                        gdtType || ksType)) {
                    adf = (AvdsFactory) ReflectUtil.invokeStaticMethod(new Class[]{Context.class, int.class}, new Object[]{context, type}, "getInstance", aClass);
                }
                // Also the fallback when the two-argument getInstance yields null, e.g. because
                // the class lacks that overload.
                if (adf == null) {
                    adf = (AvdsFactory) ReflectUtil.invokeStaticMethod(new Class[]{Context.class}, new Object[]{context}, "getInstance", aClass);
                }
                if (adf != null) {
                    // A true result means the loaded jar is older than its minimum, so no factory
                    // is returned.
                    boolean autoLoadJar = checkNeedLimitLoadJar(jarName, adf);
                    if (autoLoadJar) {
                        return null;
                    }
                    adf.setAdPlatId(type);
                    adf.setApplication(ContextHolder.getApplication());
                    boolean status = SpHelper.getBoolean(context, "app_info", "privacy_setting_status", true);
                    // These types get the personal-ads status before initSdk as well as after it.
                    if (splitPrecess || tanxType || type == 93) {
                        adf.setPersonalStatus(status);
                    }
                    adf.initSdk(context);
                    // Only this post-init call's return value feeds the check below.
                    boolean limitPersonalAds = adf.setPersonalStatus(status);
                    int first = DualaidApkInfo.getFirstApkVersion(context);

                    // The threshold is 820, raised to 824 for A/B groups A and B.
                    int diffVer = 820;
                    if (AbTestSwitch.isGroupA() || AbTestSwitch.isGroupB()) {
                        diffVer = 824;
                    }

                    LogUtil.d(TAG, "getFactoryByType: limitPersonalAds = " + limitPersonalAds
                            + ", type = " + type + ", adsFactory = " + adf + ", status = " + status
                            + ", first = " + first + ", diffVer = " + diffVer);

                    // Example: status false, limitPersonalAds false, first 822 in group A gives
                    // diffVer 824; 822 < 824, so the factory is still returned, whereas first 830
                    // would return null.
                    if (!status && !limitPersonalAds && first >= diffVer) {
                        LogUtil.d(TAG, "getFactoryByType: personal switch is closed " + type);
                        return null;
                    }
                }
                LogUtil.d(TAG, "getFactoryByType: adsFactory = " + adf
                        + (adf != null ? ", adPlat = " + adf.getAdPlatId() : "") + ", type = "
                        + type + ", " + jarName);
                return adf;
            }
        }
        return null;
    }

    /**
     * 检查是否需要限制加载jar
     */
    public static boolean checkNeedLimitLoadJar(String jarName, AvdsFactory factory){
        // An empty jar name never blocks loading.
        if(TextUtils.isEmpty(jarName)){
            return false;
        }
        int currentVersion = 0;
        int limitVersion = 0;
        try{
            // If the version does not parse, the exception skips the switch too, both values stay
            // 0, and the result is false.
            currentVersion = Integer.parseInt(factory.getJarVersion());
            // Only these three jar names have a limit here; any other name keeps limitVersion 0
            // and returns false.
            switch (jarName){
                case JAR_NAME_ZM:
                    limitVersion = JAR_ZM_LIMITED_VER;
                    break;
                case JRTT_NEW_NAME:
                    limitVersion = JAR_JRTTNEW_LIMITED_VER;
                    break;
                case JAR_NAME_JINGDONG:
                    limitVersion = JAR_JD_LIMITED_VER;
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Example: jar "zm" reporting "60" gives 60 < 66, so true; "70" or "0" gives false.
        return currentVersion > 0 && limitVersion > 0 && currentVersion < limitVersion;
    }

    /**
     * Removes two cached files, one under the app data directory and one under the files
     * directory, if they exist; any exception is printed and ignored.
     */
    private static void deleteBaiduDynamicFile(Context context) {
        try {
            String appInfo = context.getApplicationInfo().dataDir;
            String bdDexPath = appInfo + File.separator + "app_baidu_ad_sdk" + File.separator + "security_sdk_dex.jar";
            File bdDexFile = new File(bdDexPath);

            String soPath = context.getFilesDir()+File.separator+"com.sofire.zlu"+File.separator+"libzlusec3428.so";
            File so = new File(soPath);
            LogUtil.d(TAG, "deleteBaiduDynamicFile: filePath = " + bdDexPath + ", exits = " + bdDexFile.exists() + ", " + soPath + ", " + so.exists());
            if(bdDexFile.exists()){

                FileUtil.deleteFile(bdDexFile);
            }
            if(so.exists()){
                FileUtil.deleteFile(so);
            }
            LogUtil.d(TAG, "deleteBaiduDynamicFile: bdDexFile = " + bdDexFile.exists() + ", " + so.exists());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached factory for the id, creating it through getFactoryByType when absent; ids
     * -1 and 34 always return null.
     */
    public static AvdsFactory initAdFactory(Context context, int id) {
        LogUtil.d(TAG, "1 initAdFactory: ");
        if (id == -1) {
            return null;
        }
        if (id == 34) {
            LogUtil.d(TAG, "initAdFactory: bannerNewPolicy");
            return null;
        }
        AvdsFactory avdsFactory = avdsFactoryMap.get(id);
        LogUtil.d(TAG, "initAdFactory contains : " + (avdsFactory != null) + ", " + id);
        if (avdsFactory == null) {
            LogUtil.d(TAG, "start initAdFactory: " + id);
            // A missing factory below id 1000 is only created on the main thread; on another
            // thread the call returns null without trying.
            if (id >= 1000 || Looper.myLooper() == Looper.getMainLooper()) {
                avdsFactory = InitFactory.getFactoryByType(context.getApplicationContext(), id);
                // A null result is not cached, so a later call tries again.
                if (avdsFactory != null) {
                    avdsFactoryMap.put(id, avdsFactory);
                }
                LogUtil.d(TAG, "end initAdFactory: " + id + ", " + avdsFactory);
            }
        }
        LogUtil.d(TAG, "2 initAdFactory: ");
        return avdsFactory;
    }
}
