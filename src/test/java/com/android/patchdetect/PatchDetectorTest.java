package com.android.patchdetect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The repackaging check: a clean install is not reported as patched; a foreign factory is. */
@RunWith(RobolectricTestRunner.class)
public class PatchDetectorTest {

    @Test
    public void aCleanInstallIsNotPatched() {
        assertFalse(PatchDetector.isPatched(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anAppComponentFactoryOtherThanAndroidxMeansPatched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.appComponentFactory = "org.lsposed.lspatch.metaloader.LSPAppComponentFactoryStub";
        assertTrue(PatchDetector.isPatched(app));

        info.applicationInfo.appComponentFactory = "androidx.core.app.CoreComponentFactory";
        assertFalse(PatchDetector.isPatched(app));
    }
}
