package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Privacy settings: the recommend switch is saved; the permission page shows granted state; the
 * personal info review names the sex.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {

    @Test
    public void recommendSwitchIsSavedAndPermissionRowOpensGrantedList() throws Exception {
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        Switch recommend = privacy.findViewById(R.id.personal_recommend_switch);
        recommend.performClick();
        assertFalse(SpM.getBoolean(privacy, "app_info", "privacy_setting_status", true));
        assertFalse(Robolectric.buildActivity(PrivacySettingActivity.class).setup().get()
                .<Switch>findViewById(R.id.personal_recommend_switch).isChecked());

        privacy.findViewById(R.id.permission_item_layout).performClick();
        Intent opened = shadowOf(privacy).getNextStartedActivity();
        assertEquals(SystemPermissionActivity.class.getName(), opened.getComponent().getClassName());

        shadowOf(privacy.getPackageManager()).setCanRequestPackageInstalls(true);
        SystemPermissionActivity permissions = Robolectric.buildActivity(SystemPermissionActivity.class, opened).setup().get();
        RecyclerView list = permissions.findViewById(R.id.system_permission_recycler);
        long end = System.currentTimeMillis() + 5000;
        TextView install = null;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.request_permission_title)).getText().toString().contains("安装应用")) {
                    install = row.findViewById(R.id.go_setting);
                }
            }
            Thread.sleep(10);
        }
        assertEquals(permissions.getString(R.string.has_opened), install.getText().toString());
    }

    @Test
    public void thePersonalInfoReviewShowsTheSexByName() {
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putString(CommonData.USER_PHONENUMBER, "13800138000")
                .putInt(CommonData.USER_SEX, 2).commit();
        privacy.findViewById(R.id.rl_persional_info_review).performClick();
        Intent opened = shadowOf(privacy).getNextStartedActivity();
        UserInfoManagerActivity info = Robolectric.buildActivity(UserInfoManagerActivity.class, opened).setup().get();

        ViewGroup rows = info.findViewById(R.id.user_info_list);
        TextView sex = rows.getChildAt(3).findViewById(R.id.user_info_value);
        assertEquals(info.getString(R.string.person_woman), sex.getText().toString());
    }
}
