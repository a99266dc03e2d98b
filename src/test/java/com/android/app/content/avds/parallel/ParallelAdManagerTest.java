package com.android.app.content.avds.parallel;

import static com.android.app.content.avds.AdTestSupport.ad;
import static com.android.app.content.avds.AdTestSupport.factory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.app.content.avds.AdTestSupport;
import com.android.app.content.avds.request.AdRequestParams;
import com.android.app.content.avds.splash.SplashAdChannel;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParallelAdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        AdTestSupport.freshProcess();
    }

    /** The main splash slot's request, answered from the pulled config with these candidates. */
    private AdRequestParams request(String sdk, String factories) {
        AdTestSupport.pullAdConfig(context, "{\"slots\":{\"splash_main\":{\"tag\":\"t\",\"ty\":\"v1\","
                + "\"pull_type\":\"max\",\"sdk\":[" + sdk + "]}},\"factories\":[" + factories + "]}");
        AdRequestParams request = new AdRequestParams();
        request.setScene("splash");
        request.setAdType(4);
        request.setPos_id("main");
        assertTrue(request.connect(context));
        return request;
    }

    /** Runs a round the way SplashLoadManager does; each callback notes what it found. */
    private SplashAdChannel run(AdRequestParams request) {
        SplashAdChannel channel = new SplashAdChannel(context);
        List<List<ParallelAdBean>> levels = Collections.singletonList(request.getSdkAdList());
        assertTrue(channel.init(context, 1, () -> callbacks.add(channel.adResults.size() + " results, best "
                + (channel.getBestAd() == null ? null : channel.getBestAd().getAdId())), levels, request));
        shadowOf(Looper.getMainLooper()).idle();
        return channel;
    }

    @Test
    public void callbackRunsOnceAfterEveryPlatformAnswered() {
        run(request(ad(17, "low", 10) + "," + ad(31, "high", 50), factory(17) + "," + factory(31)));
        assertEquals(Collections.singletonList("2 results, best high"), callbacks);
    }

    @Test
    public void platformWithoutFactoryDoesNotHoldUpTheRound() {
        run(request(ad(17, "ok", 10) + "," + ad(999, "none", 50), factory(17)));
        assertEquals(Collections.singletonList("2 results, best ok"), callbacks);
    }
}
