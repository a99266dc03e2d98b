package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatSdkInstallTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        HostApps.forgetSpaceCount();
    }

    @Test
    public void clonesInstalledIntoASpaceAreListedUntilUninstalled() throws Exception {
        String chatApk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        String gameApk = HostApps.install(context, dir.getRoot(), "com.example.game", "Game");

        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(chatApk).setUid(1).build(context));
        assertEquals(List.of("com.example.chat"), clonedPackages(1));
        GaltenorAppInfo chat = InitialData.getInstance(context).getAppInfo(-1, 1, "com.example.chat");
        assertEquals("Chat", chat.getAppName());
        assertEquals(chatApk, chat.getPath());

        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(gameApk).setUid(1).build(context));
        assertEquals(List.of("com.example.chat", "com.example.game"), clonedPackages(1));
        assertEquals("space 0 untouched", List.of(), clonedPackages(0));

        PlatSdk.getInstance().uninstallApp(context, "com.example.chat", 0, 1);
        assertEquals(List.of("com.example.game"), clonedPackages(1));
    }

    private List<String> clonedPackages(int uid) {
        List<String> pkgs = new ArrayList<>();
        for (GaltenorAppInfo info : InitialData.getInstance(context).getAppList(-1, uid)) {
            pkgs.add(info.getAppPackageName());
        }
        return pkgs;
    }
}
