package com.quadatix.mirror.personal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ObservableField;

import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.UserAccountUtil;
import com.zero.support.common.component.BaseViewModel;

/**
 * The model of the account form with phone number, SMS code and new password (the password
 * reset form): the typed values, and the request of the SMS code.
 */
public class PersonalViewModel2 extends BaseViewModel {

    /** The "position" of a code request for resetting the password. */
    private static final int POSITION_RESET_PASSWORD = 2;

    private final ObservableField<String> accountText = new ObservableField<>();
    private final ObservableField<String> passwordText = new ObservableField<>();
    private final ObservableField<String> identifyCodeText = new ObservableField<>();

    public ObservableField<String> getAccountText() {
        return accountText;
    }

    public ObservableField<String> getPasswordText() {
        return passwordText;
    }

    public ObservableField<String> getIdentifyCodeText() {
        return identifyCodeText;
    }

    /** "Send code": asks the server to text a code to the typed phone number. */
    public void onClick(View view) {
        final Activity activity = getActivity();
        final String phone = accountText.get() == null ? "" : accountText.get().trim();
        final UserAccountUtil account = UserAccountUtil.getInstance();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showRes(activity, R.string.user_input_phone_number);
            return;
        }
        if (!account.isValidPhone(phone)) {
            ToastUtil.showRes(activity, R.string.user_input_legal_phone_number);
            return;
        }
        if (!PhoneInfoUser.isAvailable(activity)) {
            ToastUtil.showRes(activity, R.string.network_unavailable);
            return;
        }
        account.requestIdentifyCode(phone, POSITION_RESET_PASSWORD, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showRes(activity, R.string.user_get_indentify_code_failed);
                } else {
                    account.handleIdentifyCodeResponse(activity, content, phone, POSITION_RESET_PASSWORD);
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showRes(activity, R.string.user_get_indentify_code_failed);
            }
        }, activity);
        ToastUtil.showRes(activity, R.string.user_get_code_has_send);
    }
}
