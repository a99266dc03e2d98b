package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayType;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paying for VIP through WeChat Pay against the billing stand-in, and the VIP and free-trial rules
 * the pay rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayVipTest {
    private BackendServer server;
    private Application app;
    private FragmentActivity activity;
    private final List<Map<String, Object>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
        ReflectionHelpers.setStaticField(FreeTrialChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(PayManager.class, "instance", null);
        VipStatusHelper.resetCache();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A signed-in user with WeChat on the phone.
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1001").commit();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        PayManager.getInstance().setPayListener(new PayManager.PayStateListener() {
            @Override
            public void onPayResult(Map<String, Object> map) {
                results.add(map);
            }

            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayTypeChanged(int i) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a WeChat pay and lets WeChat's answer come back through WXPayEntryActivity. */
    private Activity payByWeChatAndReturn() {
        PayOrderInfo order = new PayOrderInfo("vip_12m", "54.00", "168.00", "VIP 12个月");
        PayManager.getInstance().payWithType(activity, PayType.TYPE_WECHAT, order, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat answers through the app's pay entry", fromWeChat);
        assertEquals("com.yl.wxfs.wxapi.WXPayEntryActivity", fromWeChat.getComponent().getClassName());
        ActivityController<com.yl.wxfs.wxapi.WXPayEntryActivity> entry =
                Robolectric.buildActivity(com.yl.wxfs.wxapi.WXPayEntryActivity.class, fromWeChat).create();
        shadowOf(Looper.getMainLooper()).idle();
        return entry.get();
    }

    @Test
    public void weChatPayAnsweredCancelledReachesThePayListenerAndVipStaysOff() {
        Activity entry = payByWeChatAndReturn();

        assertEquals(1, results.size());
        assertEquals(PayType.TYPE_WECHAT, results.get(0).get("type"));
        assertEquals(PayCallBack.RESULT_CANCELLED, results.get(0).get("result"));
        assertTrue(entry.isFinishing());
        assertFalse(VipStatusHelper.isVip(app));
        assertFalse(PayUtil.checkPaid(app, true));
    }

    @Test
    public void weChatPayAnsweredPaidByTheTestReachesThePayListenerAsPaid() {
        BillingStandIn.answerNextPayForTest(PayCallBack.RESULT_PAID);

        payByWeChatAndReturn();

        assertEquals(1, results.size());
        assertEquals(PayCallBack.RESULT_PAID, results.get(0).get("result"));
        // The client's answer alone does not make VIP; only the server's status does.
        assertFalse(VipStatusHelper.isVip(app));
        assertFalse(PayUtil.checkPaid(app, true));
    }

    @Test
    public void paidFileThatDoesNotMatchTheChannelIsNotPaid() throws Exception {
        ReflectionHelpers.setStaticField(PayUtil.class, "specialStatus", 0);
        java.io.File file = new java.io.File(PayUtil.getSpecialResultPath(app));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "paid".getBytes("UTF-8"));

        assertFalse(PayUtil.checkPaid(app, true));
        assertNull(app.getSharedPreferences("special", 0).getString("cid", null));
    }

    @Test
    public void payEntryStartedWithoutWeChatAnswerDeliversNothing() {
        final List<Integer> delivered = new ArrayList<>();
        com.galtenor.kxqp.pay.PayHandleUtil.waitForWxPayResult(PayType.TYPE_WECHAT, "vip_12m", new PayCallBack() {
            @Override
            public void onPayFinish(int type, int result, String payId) {
                delivered.add(result);
            }
        });

        Activity entry = Robolectric.buildActivity(com.yl.wxfs.wxapi.WXPayEntryActivity.class,
                new Intent(app, com.yl.wxfs.wxapi.WXPayEntryActivity.class)).create().get();

        assertTrue(delivered.isEmpty());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void vipTypeFourIsExpiredAndNotVip() {
        VipStatusHelper.setVipType(app, 4);

        assertEquals(4, VipStatusHelper.queryVipType(app, true));
        assertFalse(VipStatusHelper.isVip(app));
        assertFalse(VipStatusHelper.hasVipRights(app, false));
    }

    @Test
    public void vipTrialIsOffOnceItsEndTimeHasPassed() {
        FreeTrialChecker.getInstance(app).setVipFlag(1);
        SpHelper.putLong(app, "alipay", "trial_endTime", System.currentTimeMillis() / 1000 - 1);

        assertFalse(PayUtil.isTrialVip(app));
    }

    @Test
    public void vipTrialTheServerEndedIsOffBeforeItsEndTime() {
        FreeTrialChecker.getInstance(app).setVipFlag(2);
        SpHelper.putLong(app, "alipay", "trial_endTime", System.currentTimeMillis() / 1000 + 3600);

        assertFalse(PayUtil.isTrialVip(app));
    }
}
