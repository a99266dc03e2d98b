package com.galtenor.kxqp.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ClassLoaderHelper;

public class JrttNewSdkLoader {

    private static final String TAG = "JrttNewSdkLoader";
    /**
     * Lazy creation without synchronization, so concurrent first calls may each create an
     * instance.
     */
    public static JrttNewSdkLoader instance;
    /**
     * Never set to false anywhere shown here, so this always returns true.
     */
    private boolean jrttNewAdCanUse = true;

    public boolean isJrttNewAdCanUse() {
        return jrttNewAdCanUse;
    }

    public static JrttNewSdkLoader getInstance() {
        if (instance == null) {
            instance = new JrttNewSdkLoader();
        }
        return instance;
    }


    public void loadSdk(Context context) {
        LogUtil.c(TAG, "loadSdk: ");
        if (context == null) {
            return;
        }
        Class<?>[] aClass = new Class[1];
        aClass[0] = ClassLoaderHelper.loadClass("com.android.app.content.avds.jrttnew.JrttNewFactory");

        LogUtil.c(TAG, "aClass = " + aClass[0]);
        // Already loadable means the jar was loaded earlier, so nothing more is done.
        if (aClass[0] != null) {
            return;
        }
        // Falls back to the context's class loader so the later class lookup has a loader to use.
        if (ClassLoaderHelper.classLoader == null) {
            ClassLoaderHelper.classLoader = context.getClassLoader();
        }
        try {
            // Exceptions from loading or lookup are only printed; the caller gets no result and
            // cannot tell whether loading worked.
            InitialData.getInstance(context).loadDynamicJar("jrttnew", "com.android.app.content.avds.jrttnew.JrttNewFactory");
            aClass[0] = ClassLoaderHelper.loadClass("com.android.app.content.avds.jrttnew.JrttNewFactory");
            LogUtil.c(TAG, "loadSdk: aClass = " + aClass[0]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the listed SDK components of this app on when state is true and off when false,
     * without killing the app.
     */
    public void enabledComponent(Context context, boolean state) {
        // Names are resolved within this app's own package; one entry appears twice, which only
        // repeats the same check.
        String[] componentString = {"com.ss.android.downloadlib.activity.TTDelegateActivity"
                , "com.ss.android.downloadlib.core.download.DownloadReceiver"
                , "com.ss.android.downloadlib.guide.install.InstallGuideActivity"
                , "com.ss.android.socialbase.downloader.notification.DownloadNotificationService"
                , "com.ss.android.socialbase.downloader.downloader.DownloadService"
                , "com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService"
                , "com.ss.android.socialbase.downloader.impls.DownloadHandleService"
                , "com.ss.android.socialbase.downloader.impls.RetryJobSchedulerService"
                , "com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService"
                , "com.ss.android.socialbase.appdownloader.DownloadHandlerService"
                , "com.ss.android.socialbase.appdownloader.view.DownloadSizeLimitActivity"
                , "com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity"
                , "com.ss.android.socialbase.appdownloader.DownloadHandlerService"
                , "com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity"
                , "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity"
                , "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity"
                , "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity"
                , "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTWebPageActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTPlayableWebPageActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTVideoWebPageActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenVideoActivity"
                , "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity"
                , "com.bytedance.sdk.openadsdk.multipro.aidl.BinderPoolService"
                , "com.bytedance.embedapplog.collector.Collector"
                , "com.bytedance.tea.crash.upload.CrashUploadService"};
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        for (int i = 0; i < componentString.length; i++) {
            String curString = componentString[i];
            ComponentName componentName = new ComponentName(packageName, curString);
            try {
                int com = pm.getComponentEnabledSetting(componentName);
                LogUtil.c(TAG, "enabledComponent: state = " + state + ", " + com + ", " + componentName);
                // Default counts as off, so enabling turns it explicitly on; disabling only
                // touches components explicitly enabled, leaving default ones as they are.
                if (state && (com == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || com == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (!state && com == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
