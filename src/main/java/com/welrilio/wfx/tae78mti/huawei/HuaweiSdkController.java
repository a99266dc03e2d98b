/*
 * Turns back on a fixed list of push, AGConnect and HMS components declared in this app's own
 * package. The HmsMsgService state is used as the signal: only when that service is explicitly
 * disabled is each listed component set to enabled; otherwise nothing is changed.
 */
package com.welrilio.wfx.tae78mti.huawei;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class HuaweiSdkController {
    /**
     * Class names resolved against the app's own package; each must be a component declared in the
     * manifest for the enable call to apply.
     */
    private static final String[] componentClassNames = new String[]{
            ///push
            "com.galtenor.kxqp.push.huawei.HuaweiPushService",
            "com.galtenor.kxqp.push.huawei.ResolveMessageActivity",
            "com.huawei.hms.support.api.push.PushMsgReceiver",
            "com.huawei.hms.support.api.push.PushReceiver",
            "com.huawei.hms.support.api.push.service.HmsMsgService",
            "com.huawei.hms.support.api.push.PushProvider",

            //AGConnect
            "com.huawei.agconnect.core.ServiceDiscovery",
            "com.huawei.hms.aaid.InitProvider",
            "com.huawei.agconnect.core.provider.AGConnectInitializeProvider",

            //hms
            "com.huawei.hms.activity.BridgeActivity",
            "com.huawei.hms.activity.EnableServiceActivity",

    };

    public static void enableAllSdkComponent(Context context) {
        Log.d("HuaweiSdkController", "enableAllSdkComponent: start");

        PackageManager pm = context.getPackageManager();
        ComponentName hmsMsgServiceComponent = new ComponentName(context.getPackageName(), "com.huawei.hms.support.api.push.service.HmsMsgService");
        int enabledState = pm.getComponentEnabledSetting(hmsMsgServiceComponent);
        //仅当组件被禁用时才全部启用
        if(enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
            for (String componentClassName : componentClassNames) {
                enableComponent(context, new ComponentName(context.getPackageName(), componentClassName));
            }
        }
        Log.d("HuaweiSdkController", "enableAllSdkComponent: end");
    }

    public static void enableComponent(Context context, ComponentName componentName){
        PackageManager pm = context.getPackageManager();
        try{
            int oldEnabledState = pm.getComponentEnabledSetting(componentName);
            // DONT_KILL_APP keeps the running process alive after the change. Any exception for
            // one name is caught here, so the loop in enableAllSdkComponent goes on.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            int curEnabledState = pm.getComponentEnabledSetting(componentName);
            Log.d("HuaweiSdkController", "enabledComponent: " + componentName.toString() + ", "
                    + oldEnabledState + ", " + curEnabledState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
