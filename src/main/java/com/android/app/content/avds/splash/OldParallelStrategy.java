package com.android.app.content.avds.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.parallel.ParallelAdBase;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * Splash loading by levels: the ads of a level load at once, the level's best loaded ad wins once
 * all of them answered, and a level without any ad passes on to the next.
 */
public class OldParallelStrategy extends ParallelAdBase<SplashAvd> {

    public OldParallelStrategy() {
        logTag = "SplashParallelStrategy";
    }

    @Override
    protected int getAdType() {
        return AvdsFactory.AD_TYPE_SPLASH;
    }

    @Override
    protected String getPositionName() {
        return "splash";
    }

    @Override
    public String getDescription() {
        return "<Splash " + getClass().getSimpleName() + ">";
    }

    @Override
    public boolean needsPreload() {
        return false;
    }

    @Override
    public void preload(Context context, ParallelAdBean bean) {
    }

    /** Splash events are reported by the screen through the action callback. */
    @Override
    public void onHandle(Context context, int status, Map<String, Object> map, int settingPull, boolean deepHome) {
    }

    @Override
    public void renderBanner() {
    }

    @Override
    protected void loadAd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup adContainer,
                          Map<String, Object> devicesCustomParams, SplashAvd adObject, ParallelAdBean adBean) {
        adObject.loadAd(context, devicesCustomParams, parallelCallBack);
    }

    @Override
    public boolean showBanner(ViewGroup container) {
        if (nativeAvd == null) {
            return false;
        }
        if (activity != null) {
            nativeAvd.setContext(activity);
        }
        nativeAvd.showAd(container);
        return true;
    }

    @Override
    protected Object getAdInfo(SplashAvd adObject) {
        return parallelAdBean;
    }

    @Override
    public void destroyAd(SplashAvd adObject) {
        if (adObject != null) {
            adObject.destroy();
        }
    }
}
