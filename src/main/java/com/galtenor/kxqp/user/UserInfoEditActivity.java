package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.ModifyPhoneNumberActivity;
import com.welrilio.wfx.launch.user.BoundPhoneActivity;

/**
 * The signed-in user's account page: the bound phone number (bind one, or change it once an email is
 * bound), the bound email, and the way to the profile editor.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences userPrefs;
    private TextView phoneView;
    private TextView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        phoneView = findViewById(R.id.user_edit_phone_value);
        emailView = findViewById(R.id.user_edit_email_value);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.user_edit_phone_row).setOnClickListener(this);
        findViewById(R.id.user_edit_email_row).setOnClickListener(this);
        findViewById(R.id.user_edit_profile_row).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screens opened from here change these values, so they are read again on return.
        phoneView.setText(orNotBound(phone()));
        emailView.setText(orNotBound(email()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.user_edit_phone_row) {
            openPhone();
        } else if (id == R.id.user_edit_email_row) {
            startActivity(new Intent(this, BoundEmailActivity.class));
        } else if (id == R.id.user_edit_profile_row) {
            startActivity(new Intent(this, UserInfoTaskActivity.class));
        }
    }

    private void openPhone() {
        String phone = phone();
        if (TextUtils.isEmpty(phone)) {
            startActivity(new Intent(this, BoundPhoneActivity.class));
        } else if (TextUtils.isEmpty(email())) {
            // Changing the number is confirmed through a code sent to the bound email.
            ToastUtil.showToast(this, R.string.bind_email_first);
        } else {
            Intent intent = new Intent(this, ModifyPhoneNumberActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email());
            startActivity(intent);
        }
    }

    private String phone() {
        return userPrefs.getString(CommonData.USER_PHONENUMBER, "");
    }

    private String email() {
        return userPrefs.getString(CommonData.USER_EMAIL, "");
    }

    private String orNotBound(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.not_bound) : value;
    }
}
