package com.welrilio.wfx.launch;

import android.content.Context;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.welrilio.wfx.R;

/**
 * The register form bound by RegisterBinding: step one takes the phone number and asks the server
 * for a code, step two takes the code and a password and registers, all through UserAccountUtil.
 */
public class RegisterViewModel extends BaseObservable {

    /** UserAccountUtil's identify-code position for a new registration. */
    private static final int POSITION_REGISTER = 1;

    private final ObservableField<String> phone = new ObservableField<>("");
    private final ObservableField<String> code = new ObservableField<>("");
    private final ObservableField<String> password = new ObservableField<>("");
    private final ObservableField<String> hint = new ObservableField<>("");
    private final ObservableField<String> label = new ObservableField<>();
    /** The password step's views. */
    private final ObservableBoolean eyeVisible = new ObservableBoolean(false);
    /** The phone step's views. */
    private final ObservableBoolean titleVisible = new ObservableBoolean(true);
    private final ObservableBoolean agreeVisible = new ObservableBoolean(true);
    /** Whether the user agreed to the protocol; the form goes on only then. */
    private final ObservableBoolean selected = new ObservableBoolean(false);
    /** Whether the agreement toggle shows. */
    private final ObservableBoolean nextEnabled = new ObservableBoolean(true);

    private final Context context;

    public RegisterViewModel(Context context) {
        this.context = context.getApplicationContext();
        label.set(this.context.getString(R.string.next_step));
    }

    public ObservableField<String> phone() {
        return phone;
    }

    public ObservableField<String> code() {
        return code;
    }

    public ObservableField<String> password() {
        return password;
    }

    public ObservableField<String> hint() {
        return hint;
    }

    public ObservableField<String> label() {
        return label;
    }

    public ObservableBoolean eyeVisible() {
        return eyeVisible;
    }

    public ObservableBoolean titleVisible() {
        return titleVisible;
    }

    public ObservableBoolean agreeVisible() {
        return agreeVisible;
    }

    public ObservableBoolean selected() {
        return selected;
    }

    public ObservableBoolean nextEnabled() {
        return nextEnabled;
    }

    /**
     * The main action: on the phone step, checks the number and requests a code, and shows the
     * password step once the server answers; on the password step, checks the inputs and registers.
     */
    public void onFirstClick(View view) {
        if (!selected.get()) {
            return;
        }
        final UserAccountUtil account = UserAccountUtil.getInstance();
        final String phoneNum = phone.get();
        if (titleVisible.get()) {
            if (!account.checkPhoneInput(context, phoneNum)) {
                return;
            }
            account.requestIdentifyCode(phoneNum, POSITION_REGISTER, new UserAccountUtil.ResponseCallback() {
                @Override
                public void onSuccess(String content) {
                    account.handleIdentifyCodeResponse(context, content, phoneNum, POSITION_REGISTER);
                    titleVisible.set(false);
                    eyeVisible.set(true);
                    label.set(context.getString(R.string.register_submit));
                }

                @Override
                public void onFailed(String error) {
                    hint.set(error);
                }
            }, context);
            return;
        }
        String pwd = password.get();
        String identifyCode = code.get();
        if (account.validateRegisterInputs(context, phoneNum, pwd, identifyCode)) {
            account.register(context, phoneNum, pwd);
        }
    }

    /** Toggles the agreement to the protocol, which the main action needs. */
    public void onSecondClick(View view) {
        selected.set(!selected.get());
    }
}
