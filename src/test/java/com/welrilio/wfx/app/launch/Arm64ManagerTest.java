package com.welrilio.wfx.app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.HostApps;
import com.welrilio.wfx.launch.AbiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Arm64ManagerTest {
    private static final String ARM64 = "lib/arm64-v8a/libgame.so";
    private static final String ARM32 = "lib/armeabi-v7a/libgame.so";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void theAbiCodeFollowsTheNativeLibsOfEveryApkOfThePackage() throws Exception {
        assertEquals(0, Arm64Manager.checkArmAbi(context, "com.example.none", apk("none", "base.apk")));
        assertEquals(1, Arm64Manager.checkArmAbi(context, "com.example.v7", apk("v7", "base.apk", ARM32)));
        assertEquals(2, Arm64Manager.checkArmAbi(context, "com.example.v8", apk("v8", "base.apk", ARM64)));
        assertEquals(3, Arm64Manager.checkArmAbi(context, "com.example.both", apk("both", "base.apk", ARM32, ARM64)));

        String base = apk("split", "base.apk");
        HostApps.zip(new File(base).getParentFile(), "split_config.arm64_v8a.apk", ARM64);
        assertEquals("libs in a split apk beside base.apk", 2, Arm64Manager.checkArmAbi(context, "com.example.split", base));
    }

    @Test
    public void theReportedAbiTypeIsThatOfTheGivenApk() throws Exception {
        // 1: 32-bit, 2: 32 and 64, 3: only 64, 4: no native libs (the apk is not installed on the device)
        assertEquals(4, Arm64Manager.checkArmType("com.example.none", context, apk("none", "base.apk")));
        assertEquals(1, Arm64Manager.checkArmType("com.example.v7", context, apk("v7", "base.apk", ARM32)));
        assertEquals(3, Arm64Manager.checkArmType("com.example.v8", context, apk("v8", "base.apk", ARM64)));
        assertEquals(2, Arm64Manager.checkArmType("com.example.both", context, apk("both", "base.apk", ARM32, ARM64)));
    }

    @Test
    public void onA64BitPhoneOnlyApksWith64BitLibsOrNoneCanRun() throws Exception {
        assertTrue("Robolectric's device is a 64-bit phone running 64-bit",
                AbiManager.is64BitPhone(context) && AbiManager.checkIsAbi64());
        assertTrue(Arm64Manager.checkArmMatch(context, "com.example.v8", apk("v8", "base.apk", ARM64)));
        assertTrue(Arm64Manager.checkArmMatch(context, "com.example.both", apk("both", "base.apk", ARM32, ARM64)));
        assertTrue(Arm64Manager.checkArmMatch(context, "com.example.none", apk("none", "base.apk")));
        assertFalse(Arm64Manager.checkArmMatch(context, "com.example.v7", apk("v7", "base.apk", ARM32)));
    }

    private String apk(String folder, String name, String... libs) throws IOException {
        return HostApps.zip(new File(dir.getRoot(), folder), name, libs).getAbsolutePath();
    }
}
