package com.galtenor.kxqp.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ui.ContactActivity;
import com.welrilio.wfx.R;
import com.welrilio.wfx.customer.FeedbackActivity2;
import com.welrilio.wfx.customer.FeedbackRecordActivity;
import com.welrilio.wfx.customer.GetCustomerPhoneActivity;
import com.welrilio.wfx.infocenter.WebViewActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The consult hub opening its screens, the customer-phone guide, and the contact page's rows. */
@RunWith(RobolectricTestRunner.class)
public class ConsultAndContactTest {

    private static String started(android.app.Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void hubOpensFeedbackFormHistoryAndPhoneGuide() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("customer_reception", "周一至周五\\n9:00-18:00").commit();
        CustomerConsultActivity hub = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        // The stored text's literal backslash-n shows as a line break.
        assertEquals("周一至周五\n9:00-18:00",
                ((TextView) hub.findViewById(R.id.tv_reception_time)).getText().toString());

        hub.findViewById(R.id.card4_arrow).performClick();
        assertEquals(FeedbackRecordActivity.class.getName(), started(hub));

        hub.findViewById(R.id.card3_arrow).performClick();
        Dialog promise = ShadowDialog.getLatestDialog();
        assertTrue(promise.isShowing());
        promise.findViewById(R.id.tv_btn).performClick();
        assertEquals(FeedbackActivity2.class.getName(), started(hub));
        assertFalse(promise.isShowing());

        hub.findViewById(R.id.card1_arrow).performClick();
        Dialog complaint = ShadowDialog.getLatestDialog();
        assertTrue(complaint.isShowing());
        complaint.findViewById(R.id.tv_right_btn).performClick();
        assertEquals(GetCustomerPhoneActivity.class.getName(), started(hub));
        assertFalse(complaint.isShowing());
    }

    @Test
    public void phoneGuideListsChannelsAndOpensTheTappedGuideThenAsksIfSolved() {
        ActivityController<GetCustomerPhoneActivity> c = Robolectric.buildActivity(GetCustomerPhoneActivity.class).setup();
        GetCustomerPhoneActivity guide = c.get();
        RecyclerView list = guide.findViewById(R.id.recycler_channel);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView wechat = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_channel_title);
        assertEquals(guide.getString(R.string.customer_wechat), wechat.getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity2.EXTRA_URL), web.getStringExtra(WebViewActivity2.EXTRA_URL).endsWith("?tab=wechat"));
        assertEquals("deduction_guide", web.getStringExtra(WebViewActivity2.EXTRA_FROM));

        // Back from the guide: the "problem solved?" dialog shows once.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.findViewById(R.id.tv_left_btn).performClick();
        assertFalse(asked.isShowing());
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked == ShadowDialog.getLatestDialog() && !asked.isShowing());
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void contactRowsJoinQqGroupOrSendMail() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contact.findViewById(R.id.lv_contact);
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, 0);
        Intent qq = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?")
                && qq.getDataString().endsWith("k%3D" + contact.getString(R.string.qq_group_key)));

        tapRow(list, 1);
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.email), mail.getDataString());
    }

    @Test
    public void storedGroupAndKeyOverrideBuiltInAndChatUrlDropsTheQqRow() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("appsConfig", 0).edit().putString("qg", "123456").putString("qgk", "k-stored").commit();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contact.findViewById(R.id.lv_contact);
        assertEquals(contact.getString(R.string.qq_group_name) + "123456", list.getAdapter().getItem(0));
        tapRow(list, 0);
        assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().endsWith("k%3Dk-stored"));

        app.getSharedPreferences("customer_service_info", 0).edit().putString("to_chat_url", "https://chat.example.com").commit();
        ContactActivity withChat = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView rows = withChat.findViewById(R.id.lv_contact);
        assertEquals(1, rows.getAdapter().getCount());
        tapRow(rows, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(withChat).getNextStartedActivity().getAction());
        assertNull(shadowOf(withChat).getNextStartedActivity());
    }
}
