package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;

/**
 * Shows the personal information the app keeps about the signed-in user (the "USERINFO"
 * preferences), under the title it was opened with.
 */
public class UserInfoManagerActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";

    /** Field keys shown, in order, with the string resource that names each. */
    private static final String[] KEYS = {CommonData.USER_NICKNAME, CommonData.USER_PHONENUMBER,
            CommonData.USER_EMAIL, CommonData.USER_SEX, CommonData.USER_BIRTHDAY,
            CommonData.USER_PROVINCE, CommonData.USER_CITY, CommonData.USER_JOB};
    private static final int[] LABELS = {R.string.user_info_nickname, R.string.user_info_phone,
            R.string.user_info_email, R.string.user_info_sex, R.string.user_info_birthday,
            R.string.user_info_province, R.string.user_info_city, R.string.user_info_job};

    private String title;

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, UserInfoManagerActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_manager);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.user_info_title)).setText(title);
        findViewById(R.id.user_info_back).setOnClickListener(v -> finish());

        SharedPreferences userSp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        ViewGroup list = findViewById(R.id.user_info_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < KEYS.length; i++) {
            View row = inflater.inflate(R.layout.item_user_info_field, list, false);
            ((TextView) row.findViewById(R.id.user_info_label)).setText(LABELS[i]);
            String value = AccountPrefsUtil.getInstance().getString(userSp, KEYS[i]);
            if (CommonData.USER_SEX.equals(KEYS[i]) && ("1".equals(value) || "2".equals(value))) {
                value = getString("1".equals(value) ? R.string.person_man : R.string.person_woman);
            }
            ((TextView) row.findViewById(R.id.user_info_value)).setText(
                    TextUtils.isEmpty(value) ? getString(R.string.user_info_unset) : value);
            list.addView(row);
        }
    }

    @Override
    public String getPageTitle() {
        return TextUtils.isEmpty(title) ? "个人信息" : title;
    }
}
