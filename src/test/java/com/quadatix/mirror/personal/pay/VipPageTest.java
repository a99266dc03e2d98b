package com.quadatix.mirror.personal.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchPlaceholder;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.launch.PayManager;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The VIP page lists the server's goods; paying for one is answered unpaid,
 * and only a test's own paid answer has the page show the VIP the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ActivityController<LaunchPlaceholder> page;

    @Before
    public void setUp() throws Exception {
        AppWork.freshProcess();
        ReflectionHelpers.setStaticField(PayManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VipInfoOperation.class, "lastRequestTime", 0L);
        VipStatusHelper.resetCache();
        server = BackendServer.start();
        // A phone has an Android id; the pay start report needs one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60719");
        int rid = server.addUser("13800000000");
        app.getSharedPreferences("USERINFO", 0).edit().putString("USER_NAME", "13800000000")
                .putInt("USER_ID", rid).putBoolean(CommonData.USER_STATUS, true).commit();
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", String.valueOf(rid)).commit();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(PayManager.class, "instance", null);
        server.stop();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Opens the VIP page the app opens and returns its list of goods. */
    private RecyclerView openPage() throws Exception {
        Intent intent = GameUtil.getVipIntent(app);
        assertEquals(LaunchPlaceholder.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(LaunchPlaceholder.class, intent).setup();
        AppWork.settle();
        return page.get().findViewById(R.id.vip_order_recyclerView);
    }

    @Test
    public void pageListsTheServersGoodsAndTheChosenOnesPayIsAnsweredCancelled() throws Exception {
        server.putGoods("vip_12m", "12个月会员", "54.00", "102");
        server.putGoods("vip_1m", "1个月会员", "9.00", "102");
        RecyclerView goods = openPage();
        assertEquals(2, goods.getChildCount());
        assertEquals("12个月会员", rowText(goods, 0, R.id.vip_order_name));
        assertEquals("¥54.00", rowText(goods, 0, R.id.vip_order_price));
        assertEquals("1个月会员", rowText(goods, 1, R.id.vip_order_name));
        assertEquals("¥9.00", rowText(goods, 1, R.id.vip_order_price));
        assertEquals(1, server.received(BackendServer.VIP_PRICE).size());

        goods.getChildAt(1).performClick();
        AppWork.settle();
        TextView pay = page.get().findViewById(R.id.vip_pay_button);
        assertTrue(goods.getChildAt(1).isSelected());
        assertTrue(pay.getText().toString(), pay.getText().toString().startsWith("立即开通 ¥9.00"));
        pay.performClick();
        AppWork.settle();

        assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(VipStatusHelper.isVip(app));
    }

    /** A month card (goods type 103) is priced and its pay is answered cancelled. */
    @Test
    public void aMonthCardIsPricedAndItsPayIsAnsweredCancelled() throws Exception {
        server.putGoods("card_1m", "月卡", "6.00", "103");
        RecyclerView goods = openPage();
        goods.getChildAt(0).performClick();
        AppWork.settle();
        TextView pay = page.get().findViewById(R.id.vip_pay_button);
        assertTrue(pay.getText().toString(), pay.getText().toString().startsWith("立即开通 ¥6.00"));

        pay.performClick();
        AppWork.settle();
        assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
    }

    /** Alipay answers paid (the test's own call): the page shows the VIP the server holds after the pay. */
    @Test
    public void aPaidAlipayAnswerShowsTheVipTheServerRecordedForThePay() throws Exception {
        server.putGoods("vip_1m", "1个月会员", "9.00", "102");
        openPage();
        TextView state = page.get().findViewById(R.id.user_info);
        assertFalse(state.getText().toString().startsWith("会员到期时间"));

        // The payment reaches the server (Alipay's notice), which records the VIP until 2030-01-01 noon UTC.
        server.recordVip("13800000000", 1, "1893499200");
        BillingStandIn.answerNextPayForTest(PayCallBack.RESULT_PAID);
        page.get().findViewById(R.id.vip_pay_button).performClick();
        AppWork.settle();

        assertEquals(app.getString(R.string.pay_over_success), ShadowToast.getTextOfLatestToast());
        assertEquals("会员到期时间：2030.01.01", state.getText().toString());
        assertTrue(VipStatusHelper.isVip(app));
    }

    /** A deduction goods first has the server create its order, which stays unpaid. */
    @Test
    public void payingForADeductionGoodsCreatesAnUnpaidOrderAtTheServer() throws Exception {
        server.putGoods("vip_auto", "连续包月", "15.00", "110");
        openPage();

        page.get().findViewById(R.id.vip_pay_button).performClick();
        AppWork.settle();

        assertEquals(java.util.Collections.singletonList("vip_auto"),
                new java.util.ArrayList<>(server.unpaidOrders().values()));
        assertNull("no pay is made before the deduction is signed", ShadowToast.getTextOfLatestToast());
        assertFalse(VipStatusHelper.isVip(app));
    }
}
