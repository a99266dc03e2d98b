package com.welrilio.wfx.customer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.BaseActivity2;

/**
 * One past feedback in full: its type, what was written, when, and the reply once there is one.
 * The record comes as JSON in the extra "key_feedback_info" (from FeedbackRecordActivity).
 */
public class FeedbackRecordDetailActivity extends BaseActivity2 {

    public static final String KEY_FEEDBACK_INFO = "key_feedback_info";

    @Override
    public String getPageName() {
        return "反馈详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record_detail);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        FeedbackInfo info = null;
        String json = getIntent().getStringExtra(KEY_FEEDBACK_INFO);
        if (json != null) {
            try {
                info = new Gson().fromJson(json, FeedbackInfo.class);
            } catch (JsonParseException ignored) {
            }
        }
        if (info == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(FeedbackUtil.getTypeMap(this).get(info.getType()));
        ((TextView) findViewById(R.id.tv_content)).setText(info.getContent());
        ((TextView) findViewById(R.id.tv_time)).setText(info.getTime());
        TextView statusView = findViewById(R.id.tv_reply_status);
        TextView replyView = findViewById(R.id.tv_reply_content);
        if (info.getReplyStatus() == 1) {
            statusView.setText(R.string.feedback_replied);
            replyView.setText(TextUtils.isEmpty(info.getReplyContent()) ? "" : info.getReplyContent());
            replyView.setVisibility(View.VISIBLE);
        } else {
            statusView.setText(R.string.feedback_processing);
            replyView.setVisibility(View.GONE);
        }
    }
}
