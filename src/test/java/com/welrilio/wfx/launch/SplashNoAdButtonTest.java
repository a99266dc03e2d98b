package com.welrilio.wfx.launch;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static com.android.app.content.avds.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.app.content.avds.AdTestSupport;
import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashNoAdButtonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AdTestSupport.freshProcess();
    }

    @Test
    public void noAdsBannerUnderTheSplashOpensThePayPage() throws Exception {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{\"splash_main\":{\"tag\":\"t1\",\"ty\":\"v1\","
                + "\"pull_type\":\"max\",\"sdk\":[" + ad(17, "s17", 30) + "]}},"
                + "\"factories\":[" + factory(17) + "],"
                + "\"no_ad_btn\":{\"1\":{\"splashPos\":3,\"btnStyle\":2,\"btnAct\":2,\"btnColor\":\"#FF5500\","
                + "\"bannerStr\":\"开通会员免广告\",\"bannerStrSub\":\"立即开通\",\"bannerStrColor\":\"#FFFFFF\","
                + "\"bannerColor\":\"#FF5500\",\"bannerColorEnd\":\"#FF8800\"}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity.enterSplashActivity(main);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SplashActivity splash = controller.get();
        idleUntil(() -> splash.findViewById(R.id.banner_ad_to_pay) != null || splash.isFinishing());

        View banner = splash.findViewById(R.id.banner_ad_to_pay);
        assertNotNull("no-ads banner under the ad", banner);
        assertEquals("开通会员免广告", ((TextView) splash.findViewById(R.id.banner_ad_to_pay_title)).getText().toString());
        assertTrue("AdToPayUtil's arrow", splash.findViewById(R.id.banner_ad_to_pay_arrow).getBackground()
                instanceof TriangleDrawable);

        banner.performClick();
        Intent pay = shadowOf(splash).getNextStartedActivity();
        assertNotNull(pay);
        assertNotNull("the pay page is an activity of the app",
                context.getPackageManager().resolveActivity(pay, 0));

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse("the splash waits while the user is on the pay page", splash.isFinishing());

        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back from the pay page, the splash is over", splash.isFinishing());
    }
}
