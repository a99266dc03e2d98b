package com.welrilio.wfx.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTimeUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void periodZeroAlwaysAndMinusOneNever() {
        assertTrue(SplashTimeUtil.isSplashReady(context, 0, 0, 0, 4));
        assertFalse(SplashTimeUtil.isSplashReady(context, -1, 0, 0, 4));
    }

    @Test
    public void dueOnlyAfterTheRecordedStartAndOutsideTheWindow() {
        assertFalse("no recorded start", SplashTimeUtil.isSplashReady(context, 30, 0, 0, 5));
        SplashTimeUtil.recordSplashStart(context, 5);
        assertTrue("start recorded for the entry point", SplashTimeUtil.isSplashReady(context, 30, 0, 0, 5));
        assertFalse("shown just now", SplashTimeUtil.isSplashReady(context, 30, System.currentTimeMillis(), 0, 5));
        SplashTimeUtil.recordSplashStart(context, 3);
        assertTrue(SplashTimeUtil.isSplashReady(context, 30, 0, 0, 3));
    }
}
