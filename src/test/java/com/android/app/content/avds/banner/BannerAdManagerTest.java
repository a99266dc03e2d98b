package com.android.app.content.avds.banner;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static com.android.app.content.avds.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AdTestSupport;
import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.R;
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
    }

    /** The home screen as the app opens it, and the banner area it put into its banner layout. */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bannerArea = (BannerProxyView) ((ViewGroup) main.findViewById(R.id.banner_layout)).getChildAt(0);
    }

    private void pullBannerConfig() {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{\"banner_main\":{\"tag\":\"b\",\"ty\":\"v1\",\"sdk\":["
                + ad(17, "b17", 30) + "]}},\"factories\":[" + factory(17) + "]}");
    }

    @Test
    public void theHomeShowsTheBannerOfTheServedSlot() throws Exception {
        pullBannerConfig();
        openHome();
        idleUntil(() -> bannerArea.getChildCount() > 0);

        assertEquals(1, bannerArea.getChildCount());
        View banner = bannerArea.getChildAt(0);
        assertNotNull(banner.findViewById(R.id.ad_but));
        assertEquals(View.VISIBLE, bannerArea.getVisibility());
        // A strip above the grid: the grid of clones keeps the rest of the height.
        shadowOf(Looper.getMainLooper()).idle();
        View grid = main.findViewById(R.id.main_scroller);
        assertTrue(banner.getHeight() + " / " + grid.getHeight(), banner.getHeight() > 0 && grid.getHeight() > banner.getHeight());

        // Closing it hides the home's banner layout and reports the home by its page name.
        banner.findViewById(R.id.close_ad).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void theHomeShowsNoBannerWithoutTheSlot() throws Exception {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{},\"factories\":[" + factory(17) + "]}");
        openHome();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bannerArea.getChildCount());
    }

    @Test
    public void adFreeMemberGetsNoBanner() throws Exception {
        pullBannerConfig();
        VipStatusHelper.setVipType(context, 5);
        openHome();
        BannerAdManager manager = new BannerAdManager(main);
        manager.loadParallelNativeAd(main, 1, 1);
        idleUntil(() -> manager.getBestParallelAd() != null);
        assertNotNull("the round ran", manager.getBestParallelAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bannerArea.getChildCount());
    }
}
