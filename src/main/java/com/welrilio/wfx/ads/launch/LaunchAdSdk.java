/*
 * Supplies this build's hooks to the launch flavor delegate. It starts the support and analytics
 * libraries, starts the mirror manager once the splash ends, and recognises the middleware base
 * activity. It builds the VIP guide dialog by adapting a VipGuideCallback to VipRightsDialogUtil's
 * listener; showRightsDialog goes through createVipDialog, so both paths share that adapter.
 */
package com.welrilio.wfx.ads.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.welrilio.wfx.app.launch.FlavorDelegate;
import com.quadatix.middleware.ui.base.BaseActivity;
import com.quadatix.mirror.BiConfig;
import com.quadatix.mirror.MirrorManager;
import com.zero.support.common.SupportApp;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.PopupActions;

public class LaunchAdSdk extends FlavorDelegate {
    @Override
    public void initAdSdk(Application app) {
        super.initAdSdk(app);
        SupportApp.init(app);
    }


    @Override
    public void initMirrorSdk(Application application) {
        // There is no super call, so the delegate's default mirror setup does not run here;
        // BiConfig.init is the only step.
        BiConfig.init(application);
    }

    private String tag = "ClassForAllPkg";
    @Override
    public void onSplashFinished() {
        MirrorManager.start();
    }

    @Override
    public boolean isBaseActivity(Activity activity) {
        return activity instanceof BaseActivity;
    }

    @Override
    public Dialog createVipDialog(Context context, final VipGuideCallback callback) {
        // Each adapter method null-checks callback, so a null callback still gives a working
        // dialog; login and VIP pass an empty string on to the callback.
        return VipRightsDialogUtil.createVipRightsDialog(context, new VipRightsDialogUtil.VipDialogListener() {
            @Override
            public void onLogin() {
                if (callback != null) {
                    callback.onLogin("");
                }
            }

            @Override
            public void onVip() {
                if (callback != null) {
                    callback.onVip("");
                }
            }

            @Override
            public void onClose() {
                if(callback != null){
                    callback.onClose();
                }
            }

        });
    }

    @Override
    public void onIntentReceived(Context context, Intent data) {

    }

    /**
     * Shows the VIP rights dialog over {@code context} (which must be a PageNameProvider); a
     * listener that is also a VipGuideCallback hears the user's choice.
     */
    public Dialog showRightsDialog(Context context, VipRightDialogInfo info, PopupActions.PopupListener listener) {
        // A listener that is null or not a VipGuideCallback becomes a null callback, so the dialog
        // still shows but reports nothing back.
        VipGuideCallback callback = listener instanceof VipGuideCallback ? (VipGuideCallback) listener : null;
        return createVipDialog(context, callback);
    }
}
