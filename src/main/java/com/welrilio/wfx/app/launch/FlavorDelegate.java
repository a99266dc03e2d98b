package com.welrilio.wfx.app.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.android.ads.AdSdkInitializer;
import com.galtenor.kxqp.ui.BaseActivity;

/**
 * The hooks where one app flavour differs from another (ad and mirror SDK setup, the end of the
 * splash, the base screen, the VIP guide dialog); a flavour overrides what it does differently.
 */
public class FlavorDelegate {

    /** What the VIP guide dialog reports: the user chose login, VIP, or closed it. */
    public interface VipGuideCallback {
        void onLogin(String from);

        void onVip(String from);

        void onClose();
    }

    /** Sets up the ad platforms of the saved ad config. */
    public void initAdSdk(Application app) {
        AdSdkInitializer.init(app);
    }

    /** Sets up the flavour's mirror SDK; the plain flavour has none. */
    public void initMirrorSdk(Application application) {
    }

    /** Called once the splash screen is done. */
    public void onSplashFinished() {
    }

    /** Whether {@code activity} is one of the flavour's own screens. */
    public boolean isBaseActivity(Activity activity) {
        return activity instanceof BaseActivity;
    }

    /** The flavour's VIP guide dialog, or null when it has none. */
    public Dialog createVipDialog(Context context, VipGuideCallback callback) {
        return null;
    }

    /** Handles an intent the splash screen passes on; the plain flavour ignores it. */
    public void onIntentReceived(Context context, Intent data) {
    }
}
