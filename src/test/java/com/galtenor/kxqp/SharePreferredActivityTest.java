package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SharePreferredActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** FileProvider keeps each authority's paths for the process: another test's data dir is not this one's. */
    @Before
    @After
    public void forgetPaths() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Installs pkg on the device with share (SEND image/*) activities of the given class names. */
    private void installSharer(String pkg, String... activities) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
        for (String name : activities) {
            ComponentName cn = new ComponentName(pkg, name);
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    private static void waitForPopup() {
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void choosingWeChatSendsTheAppsLinkToWeChat() throws Exception {
        installSharer("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mm.ui.tools.ShareImgUI");
        installSharer("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        SharePreferredActivity activity = Robolectric.buildActivity(SharePreferredActivity.class).setup().get();
        waitForPopup();

        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        assertNotNull(popup);
        GridView grid = popup.getContentView().findViewById(R.id.gv_share_center);
        ListAdapter adapter = grid.getAdapter();
        // WeChat friend first, then moments, then QQ, then "more".
        assertEquals(4, adapter.getCount());

        View friend = adapter.getView(0, null, grid);
        friend.findViewById(R.id.share_root).performClick();
        HostApps.awaitBackgroundWork();

        Intent sent = shadowOf(context).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
                sent.getComponent());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(SharePreferredActivity.getShareUrl(context)));
        assertTrue(activity.isFinishing());
    }

    /**
     * The user shares the app from the home menu: the text carries the user's own code,
     * the picture goes as a content uri.
     */
    @Test
    public void sharingTheInviteToMomentsSendsTheUsersCodeAndTheSharePicture() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            int rid = server.addUser("13800000000");
            context.getSharedPreferences("USERINFO", 0).edit().putString("USER_NAME", "13800000000")
                    .putInt("USER_ID", rid).putBoolean(CommonData.USER_STATUS, true).commit();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            server.putFile("share/share_image.jpg", png.toByteArray());
            PopupWindow popup = shareFromTheHomeMenu();
            GridView grid = popup.getContentView().findViewById(R.id.gv_share_center);
            grid.getAdapter().getView(1, null, grid).findViewById(R.id.share_root).performClick();
            Intent sent = HostApps.waitFor(() -> shadowOf(context).getNextStartedActivity());

            assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
                    sent.getComponent());
            Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://" + context.getPackageName() + ".fileprovider/game_res/3rd/icon/share1.jpg",
                    String.valueOf(picture));
            String text = sent.getStringExtra("Kdescription");
            assertTrue(text, text.contains(server.shareCodeOf(rid)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theHomeMenusShareOffersTheAppsWhenTheInviteCodeCannotBeFetched() throws Exception {
        assertNotNull(shareFromTheHomeMenu());
    }

    /** Shares from the home menu with WeChat installed and waits for the share popup. */
    private PopupWindow shareFromTheHomeMenu() throws Exception {
        installSharer("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mm.ui.tools.ShareImgUI");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = HostApps.waitFor(() -> shadowOf(home).getOptionsMenu());
        assertTrue(menu.performIdentifierAction(R.id.menu_share_app, 0));
        Robolectric.buildActivity(SharePreferredActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return HostApps.waitFor(() -> {
            waitForPopup();
            return shadowOf(context).getLatestPopupWindow();
        });
    }

    @Test
    public void withNoShareAppOnlyTheSystemChooserIsOffered() throws Exception {
        SharePreferredActivity activity = Robolectric.buildActivity(SharePreferredActivity.class).setup().get();
        HostApps.awaitBackgroundWork();

        Intent sent = shadowOf(context).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent text = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(SharePreferredActivity.getShareUrl(context)));
        assertTrue(activity.isFinishing());
    }
}
