package com.welrilio.wfx.customer;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback against the backend stand-in: the form sends, the history lists what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FeedbackActivity2 submit(String contact, String content) {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        ((EditText) form.findViewById(R.id.et_address)).setText(contact);
        ((EditText) form.findViewById(R.id.editTextFeedback)).setText(content);
        form.findViewById(R.id.button_feedback_submit).performClick();
        return form;
    }

    @Test
    public void submittedFeedbackAppearsInHistoryNewestFirstWithReply() throws Exception {
        FeedbackActivity2 first = submit("13800000000", "多开后应用闪退");
        waitFor(() -> first.isFinishing());
        assertEquals(first.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(FeedbackRecordActivity.class.getName(), next.getComponent().getClassName());
        String sent = server.received(BackendServer.FEEDBACK_SUBMIT).get(0);
        assertTrue(sent, sent.contains("\"contact\":\"13800000000\"") && sent.contains("多开后应用闪退"));

        FeedbackActivity2 second = submit("", "希望支持更多主题");
        waitFor(() -> second.isFinishing());
        server.replyFeedback("多开后应用闪退", "已修复，请更新");

        FeedbackRecordActivity record = Robolectric.buildActivity(FeedbackRecordActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        RecyclerView list = record.findViewById(R.id.rv_feedback_record);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View newest = list.getChildAt(0);
        View oldest = list.getChildAt(1);
        assertEquals("反馈内容：希望支持更多主题", text(newest, R.id.tv_content));
        assertEquals("处理中 >", text(newest, R.id.tv_reply_status));
        assertEquals("反馈内容：多开后应用闪退", text(oldest, R.id.tv_content));
        assertEquals("已回复 >", text(oldest, R.id.tv_reply_status));
        assertEquals("回复内容：已修复，请更新", text(oldest, R.id.tv_reply_content));
        assertEquals(View.VISIBLE, record.findViewById(R.id.fl_content).getVisibility());
    }

    @Test
    public void emptyContentIsRefusedBeforeAnyRequest() throws Exception {
        FeedbackActivity2 form = submit("13800000000", "");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(form.getString(R.string.error_feedback_content), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(BackendServer.FEEDBACK_SUBMIT).isEmpty());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void aQqNumberWithoutAPictureCanBeSent() {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        View send = form.findViewById(R.id.button_feedback_submit);
        assertFalse(send.isEnabled());
        ((EditText) form.findViewById(R.id.et_address)).setText("12345678");
        ((EditText) form.findViewById(R.id.editTextFeedback)).setText("多开后应用闪退");
        assertTrue(send.isEnabled());
        assertEquals("no phone-number hint", View.GONE, form.findViewById(R.id.tv_tel_hint).getVisibility());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
