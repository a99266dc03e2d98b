package com.galtenor.kxqp.ui.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.PlatSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListContentProviderTest {
    private static final Uri APP_LIST = Uri.parse("content://com.galtenor.dualaid:AppListContentProvider/applist");

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        HostApps.forgetSpaceCount();
        Robolectric.setupContentProvider(AppListContentProvider.class, "com.galtenor.dualaid:AppListContentProvider");
    }

    @Test
    public void theAppListHoldsTheClonesOfEverySpace() throws Exception {
        String chat = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        String game = HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(chat).setUid(2).build(context));
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(game).setUid(0).build(context));

        assertEquals(List.of("0 com.example.game Game " + game + " " + new File(game).length(),
                        "2 com.example.chat Chat " + chat + " " + new File(chat).length()),
                rows(null));
        assertEquals("selection names one package", List.of("2 com.example.chat Chat " + chat + " " + new File(chat).length()),
                rows("com.example.chat"));
    }

    private List<String> rows(String pkg) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(APP_LIST, null, pkg, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow("uid")) + " " + c.getString(c.getColumnIndexOrThrow("glib"))
                        + " " + c.getString(c.getColumnIndexOrThrow("gname")) + " " + c.getString(c.getColumnIndexOrThrow("savepath"))
                        + " " + c.getString(c.getColumnIndexOrThrow("gsize")));
            }
        }
        return rows;
    }
}
