package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilTest {
    @Test
    public void uiTasksRunOnTheMainLooperAndBackgroundTasksOffIt() throws Exception {
        List<Thread> ran = new ArrayList<>();
        ThreadUtil.runOnUiThread(() -> ran.add(Thread.currentThread()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());
        assertSame(Looper.getMainLooper().getThread(), ran.get(0));

        CountDownLatch done = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        ThreadUtil.runInBackground(() -> {
            worker[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(worker[0] != Looper.getMainLooper().getThread());
    }
}
