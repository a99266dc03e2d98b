package com.welrilio.wfx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.HostApps;
import com.welrilio.wfx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareCenterActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        HostApps.forgetSpaceCount();
    }

    @After
    public void letTheLaunchFinish() throws Exception {
        HostApps.awaitBackgroundWork();
    }

    /** A notes app on the device that takes shared text, cloned into space 0. */
    private ComponentName cloneNotesApp() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.notes", "Notes");
        ComponentName share = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(share, filter);
        PMW.getInstance().init(context, context);
        assertEquals(PMW.INSTALL_SUCCEEDED, PMW.getInstance().installPackage(0, "com.example.notes", 0));
        return share;
    }

    @Test
    public void sharedTextGoesIntoTheChosenClone() throws Exception {
        ComponentName share = cloneNotesApp();
        Intent incoming = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see you at noon");
        ShareCenterActivity activity = Robolectric.buildActivity(ShareCenterActivity.class, incoming).setup().get();
        HostApps.awaitBackgroundWork();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        assertNotNull(popup);
        GridView grid = popup.getContentView().findViewById(R.id.gv_share_center);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(1, adapter.getCount());
        adapter.getView(0, null, grid).findViewById(R.id.share_root).performClick();
        HostApps.awaitBackgroundWork();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(share, started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("see you at noon", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoCloneThatTakesTheShareThePageCloses() throws Exception {
        Intent incoming = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see you at noon");
        ShareCenterActivity activity = Robolectric.buildActivity(ShareCenterActivity.class, incoming).setup().get();
        HostApps.awaitBackgroundWork();

        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(context).getNextStartedActivity());
    }
}
