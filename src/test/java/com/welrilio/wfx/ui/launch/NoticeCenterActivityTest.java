package com.welrilio.wfx.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.android.app.ui.MessageSettingActivity;
import com.welrilio.wfx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import adapter.NoticeAdapter;
import push.MessageManager;
import push.PushMessage;
import record.RawMessage;

/** The notice center and the message settings that open it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCenterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The stored messages are listed (hidden ones not) and a tapped one is marked read. */
    @Test
    public void listsTheStoredMessagesAndATapMarksOneRead() throws Exception {
        MessageManager store = MessageManager.getInstance(app);
        store.insert(new PushMessage(1700000000, data("新活动", "快来看看"), PushMessage.TYPE_ACTIVITY));
        store.insert(new PushMessage(1700000100, data("不显示", "-"), PushMessage.TYPE_HIDDEN));

        NoticeCenterActivity page = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
        ListView list = page.findViewById(R.id.lv_info);
        NoticeAdapter adapter = (NoticeAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("新活动", adapter.getItem(0).getTitle());
        assertEquals(View.VISIBLE, page.findViewById(R.id.sl_view).getVisibility());

        list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));

        assertTrue(adapter.getItem(0).isRead());
        assertEquals(1, stored(PushMessage.TYPE_ACTIVITY).getRead());
        assertEquals(0, stored(PushMessage.TYPE_HIDDEN).getRead());
    }

    /** A notification tap that opens the center with its text ("pushJar") is kept and listed, read. */
    @Test
    public void aTappedNotificationIsKeptAndListedAsRead() throws Exception {
        Intent tap = new Intent(app, NoticeCenterActivity.class)
                .putExtra("from", "pushJar").putExtra("title", "系统消息").putExtra("content", "你好");
        NoticeCenterActivity page = Robolectric.buildActivity(NoticeCenterActivity.class, tap).setup().get();

        NoticeAdapter adapter = (NoticeAdapter) ((ListView) page.findViewById(R.id.lv_info)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("系统消息", adapter.getItem(0).getTitle());
        assertTrue(adapter.getItem(0).isRead());
        assertEquals(1, stored(PushMessage.TYPE_PLAIN).getShow());
    }

    /** With no messages, edit mode is refused with a toast and the list is not shown. */
    @Test
    public void anEmptyCenterRefusesEditMode() {
        NoticeCenterActivity page = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_info).getVisibility());

        page.findViewById(R.id.fl_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.current_no_informations_for_edit), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_edit).getVisibility());
    }

    /** The message settings open the notice center and the system notification settings. */
    @Test
    public void messageSettingsOpenTheCenterAndTheSystemSettings() {
        MessageSettingActivity page = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();

        page.findViewById(R.id.rl_notice_center).performClick();
        Intent center = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeCenterActivity.class.getName(), center.getComponent().getClassName());

        page.findViewById(R.id.rl_system_message_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    private static JSONArray data(String title, String content) throws Exception {
        JSONObject msg = new JSONObject().put("title", title).put("content", content);
        return new JSONArray().put(new JSONObject().put("msg", msg).put("url", "https://127.0.0.1/a"));
    }

    private RawMessage stored(String type) {
        List<RawMessage> all = MessageManager.getInstance(app).queryAll();
        for (RawMessage m : all) {
            if (type.equals(m.getType())) {
                return m;
            }
        }
        throw new AssertionError("no stored " + type + " message");
    }
}
