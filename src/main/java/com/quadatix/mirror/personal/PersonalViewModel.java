package com.quadatix.mirror.personal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ObservableField;

import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.core.util.FeedbackReporter;
import com.zero.support.common.component.BaseViewModel;

/**
 * The model of the question page (layout activity_question): the question's title and the
 * details typed under it, sent as one feedback on confirm.
 */
public class PersonalViewModel extends BaseViewModel {

    private final ObservableField<String> title = new ObservableField<>();
    private final ObservableField<String> answer = new ObservableField<>();

    public ObservableField<String> title() {
        return title;
    }

    public ObservableField<String> answer() {
        return answer;
    }

    /** Sends the question (title, then the details) as feedback; the reporter toasts the outcome. */
    public void onConfirm(View view) {
        final Activity activity = getActivity();
        String text = title.get();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            ToastUtil.show(activity, R.string.error_feedback_content);
            return;
        }
        String details = answer.get();
        final FeedbackInfo info = new FeedbackInfo();
        info.setContent(TextUtils.isEmpty(details) ? text.trim() : text.trim() + "\n" + details.trim());
        info.setContact("");
        ThreadUtil.runInBackground(() -> {
            if (FeedbackReporter.getInstance().send(activity, info)) {
                ThreadUtil.runOnMainThread(activity::finish);
            }
        });
    }
}
