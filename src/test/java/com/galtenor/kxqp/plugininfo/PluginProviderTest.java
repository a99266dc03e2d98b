package com.galtenor.kxqp.plugininfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.welrilio.wfx.launch.VipStatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Uri plugin = Uri.parse("content://" + context.getPackageName() + ".plugin");

    @Before
    public void register() {
        VipStatusHelper.resetCache(); // the VIP state is cached for a second across test applications
        Robolectric.setupContentProvider(PluginProvider.class, context.getPackageName() + ".plugin");
    }

    @Test
    public void checkIsVipAnswersFromTheVipState() {
        assertFalse("unpaid", isVip());
        VipStatusHelper.setVipType(context, 1);
        assertTrue("paid", isVip());
        VipStatusHelper.setVipType(context, 4);
        assertFalse("expired", isVip());
    }

    @Test
    public void aCloneUseTimeIsStoredWhileTheServerSetsNoIllegalVersion() {
        Uri time = Uri.withAppendedPath(plugin, "plugin/time");
        ContentValues values = new ContentValues();
        values.put("pkg", "com.tencent.mm");
        values.put("foreground", 0);
        context.getContentResolver().insert(time, values);
        try (Cursor stored = context.getContentResolver().query(time, null, null, null, null)) {
            assertEquals(1, stored.getCount());
        }
    }

    private boolean isVip() {
        Bundle answer = context.getContentResolver().call(plugin, "check_is_vip", null, null);
        return answer.getBoolean("check_is_vip", true);
    }
}
