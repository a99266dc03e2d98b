package com.android.app.content.avds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.app.content.avds.splash.SplashAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.welrilio.wfx.ads.launch.AdManager;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.VipStatusHelper;

import packages.PackageInfoHelper;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the ad tests share: the ad config stored the way the app stores a pulled one, and a fresh
 * process. Robolectric gives every test a new application but keeps static state, so the ad
 * layer's process-wide singletons are put back to how a newly started process has them.
 */
public final class AdTestSupport {

    /** Factory table entry that maps a platform number to the ad-network stand-in. */
    public static String factory(int adPlat) {
        return "{\"con\":\"" + adPlat + "\",\"jf\":\"com.android.adnetwork.AdNetworkFactory\",\"jn\":\"adnetwork\"}";
    }

    /** One SDK candidate of a slot. */
    public static String ad(int adPlat, String adId, int price) {
        return "{\"id\":\"" + adId + "\",\"adPlat\":" + adPlat + ",\"adId\":\"" + adId + "\",\"price\":" + price + "}";
    }

    /** Stores a server's ad config reply through the app's own save path. */
    public static void pullAdConfig(Context context, String reply) {
        AdNewConfigUtil.saveAdConfig(context, reply);
    }

    /** Puts the ad layer's process-wide state back to a newly started process's. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
        ReflectionHelpers.setStaticField(SplashManager.class, "sSplashManager", null);
        ReflectionHelpers.setStaticField(SplashManager.class, "sLaunchCount", 0);
        ReflectionHelpers.setStaticField(SplashAdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FactoryData.class, "cache", null);
        Map<?, ?> factories = ReflectionHelpers.getStaticField(InitFactory.class, "avdsFactoryMap");
        factories.clear();
        Map<?, ?> packages = ReflectionHelpers.getStaticField(PackageInfoHelper.class, "cache");
        packages.clear();
        VipStatusHelper.resetCache();
    }

    /**
     * Runs the main looper until cond holds (at most 5 s): ad requests are answered on a worker
     * thread that posts back to the main thread.
     */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private AdTestSupport() {
    }
}
