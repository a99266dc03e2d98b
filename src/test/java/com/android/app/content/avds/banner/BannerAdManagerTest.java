package com.android.app.content.avds.banner;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static com.android.app.content.avds.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AdTestSupport;
import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.AdManager;
import com.welrilio.wfx.ads.launch.BannerProxyView;
import com.welrilio.wfx.launch.VipStatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private BannerProxyView bannerArea;

    @Before
    public void setUp() {
        AdTestSupport.freshProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A host screen registers its banner area with AdManager; BannerCallBack shows the
        // loaded banner there.
        bannerArea = new BannerProxyView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(bannerArea);
        AdManager.getInstance().adRequest = bannerArea;
    }

    private void pullBannerConfig() {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{\"banner_main\":{\"tag\":\"b\",\"ty\":\"v1\",\"sdk\":["
                + ad(17, "b17", 30) + "]}},\"factories\":[" + factory(17) + "]}");
    }

    @Test
    public void loadPutsTheBannerIntoTheBannerArea() throws Exception {
        pullBannerConfig();
        BannerAdManager manager = new BannerAdManager(main);
        manager.loadParallelNativeAd(main, 1, 1);
        idleUntil(() -> bannerArea.getChildCount() > 0);

        assertEquals(1, bannerArea.getChildCount());
        View banner = bannerArea.getChildAt(0);
        assertNotNull(banner.findViewById(R.id.ad_but));
        assertEquals(View.VISIBLE, bannerArea.getVisibility());
    }

    @Test
    public void adFreeMemberGetsNoBanner() throws Exception {
        pullBannerConfig();
        VipStatusHelper.setVipType(context, 5);
        BannerAdManager manager = new BannerAdManager(main);
        manager.loadParallelNativeAd(main, 1, 1);
        idleUntil(() -> manager.getBestParallelAd() != null);
        assertNotNull("the round ran", manager.getBestParallelAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bannerArea.getChildCount());
    }
}
