/*
 * Shows a numbered usage guide built from string resources keyed user_guide_info_1,
 * user_guide_info_2_<keyword>, user_guide_info_3 and so on. It stops at the first key whose text
 * comes back empty. Entry 2 is picked by matching the device brand and model against a keyword
 * list, with a default fallback. Each entry is formatted with the app name and a group value, and
 * saved preferences win over the resource. The back icon closes the screen with a slide-out, and
 * the help link, hidden at start, opens the feedback screen.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.FeedbackActivity;
import com.galtenor.kxqp.util.StringResUtil;
import com.welrilio.wfx.R;

/**
 * 软件使用指南界面
 *
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView backButton;//返回按钮
    private TextView moreHelpView;//更多帮助按钮
    private int enterAnim;
    private int exitAnim;
    private LinearLayout contentLayout;//指南内容

    /**
     * Keywords are checked in this order and the first substring match wins. The oppo entries
     * match only when the model follows the brand directly, e.g. OPPO plus R9s gives oppor9s.
     */
    private static final String[] brandKeywords = {"huawei", "xiaomi", "meizu", "oppor7", "oppor9", "oppor11","vivo"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
        setContentView(StringResUtil.getLayoutId(this, R.layout.activity_user_guide));
        bindViews();
        populateGuideItems();
    }

    /**
     * 填充指南条目
     */
    private void populateGuideItems() {
        if (contentLayout == null) {
            return;
        }
        // Clears earlier rows so that a repeat call does not list the entries twice.
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        String model = getModel();
        Log.d("UserGuideActivity", "model = " + model);
        String brand = getBrand();
        Log.d("UserGuideActivity", "brand = " + brand);
        // Brand and model are joined, stripped of whitespace and lowercased. For example, Xiaomi
        // plus Redmi Note 8 gives xiaomiredminote8, which contains xiaomi.
        String str = brand + model;
        String[] split = str.split("\\s+");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            stringBuilder.append(split[i]);
        }
        str = stringBuilder.toString().toLowerCase();
        Log.d("UserGuideActivity", "stringBuilder = " + str);

        // Numbering starts at 1, and the loop ends only through the break below, when a key yields
        // empty text.
        for (int i = 1; i > 0; i++) {
            stringBuilder.setLength(0);
            stringBuilder.append("user_guide_info_" + i);
            // Only entry 2 depends on the device. Its key gets a suffix, e.g.
            // user_guide_info_2_xiaomi, or user_guide_info_2_default when no keyword matches.
            if (i == 2) {
                stringBuilder.append("_");
                String s = "";
                loop:
                for (int j = 0; j < brandKeywords.length; j++) {
                    if (str.contains(brandKeywords[j])) {
                        s = brandKeywords[j];
                        break loop;
                    }
                }
                Log.d("UserGuideActivity", "phoneTypeResult = " + s);

                if (TextUtils.isEmpty(s)) {
                    stringBuilder.append("default");
                } else {
                    stringBuilder.append(s);
                }
                Log.d("UserGuideActivity", "str 2 = " + stringBuilder.toString());
            }
            String key = stringBuilder.toString();
            Log.d("UserGuideActivity", "str = " + key);
            /*软件使用指南内容*/
            String user_guide_info_content = StringResUtil.getString(context, key);
            Log.d("UserGuideActivity", "user_guide_info_content = " + user_guide_info_content);
            if (!TextUtils.isEmpty(user_guide_info_content)) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(Color.parseColor("#333333"));
                SharedPreferences pre = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
                String qGroup = pre.getString("qg", null);
                // A saved qg value takes precedence. A null or empty value falls back to the
                // qq_group string resource.
                if (qGroup == null || qGroup.length() == 0) {
                    qGroup = StringResUtil.getString(context, R.string.qq_group);
                }
                // The entry is a format string whose first argument is the app name and second the
                // group value. The row is prefixed with its number, e.g. "2. ".
                textView.setText(i + ". " + String.format(user_guide_info_content, StringResUtil.getString(context, R.string.app_name), qGroup));

                contentLayout.addView(textView);
            } else {
                // Entries must be numbered without gaps, because the first empty one ends the
                // list.
                break;
            }
        }


    }

    /**
     * 绑定控件事件
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.ll_content);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        backButton.setTag(0);
        TextView titleView = findViewById(R.id.title);
        moreHelpView = findViewById(R.id.tv_more_help);
        moreHelpView.setOnClickListener(this);
        moreHelpView.setTag(1);
        // Hidden at start, so the feedback branch in onClick runs only if this view is made
        // visible again.
        moreHelpView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch relies on the tags set in bindViews: 0 is back and 1 is help. Any other tag
        // does nothing.
        int tag = Integer.valueOf(v.getTag().toString());

        switch (tag) {
            case 0:
                closeGuide();
                break;
            case 1:
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                // Uses the slide-left pair loaded in onCreate.
                overridePendingTransition(enterAnim, exitAnim);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, and closeGuide then applies the slide-right exit
        // animation.
        closeGuide();
    }

    /**
     * 关闭使用指导界面
     */
    private void closeGuide() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private String getModel() {
        String model = android.os.Build.MODEL;
        return model;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        return brand;
    }

}
