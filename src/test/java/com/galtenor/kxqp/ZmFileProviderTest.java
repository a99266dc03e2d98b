package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ZmFileProviderTest {
    /** FileProvider keeps the paths it read per authority in a static; the next test has other dirs. */
    /** FileProvider keeps each authority's paths for the process: another test's data dir is not this one's. */
    @Before
    @After
    public void forgetPaths() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aFileUnderItsPathsGetsAContentUriThatReadsBack() throws Exception {
        String authority = context.getPackageName() + ".fileprovider";
        // The provider as the manifest declares it (authority, grant flag, paths meta-data).
        ProviderInfo declared = context.getPackageManager().getProviderInfo(
                new ComponentName(context, ZmFileProvider.class), PackageManager.GET_META_DATA);
        assertEquals(authority, declared.authority);
        Robolectric.buildContentProvider(ZmFileProvider.class).create(declared);
        File file = new File(context.getCacheDir(), "share/share1.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("picture".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(context, authority, file);
        assertEquals("content://" + authority + "/cache/share/share1.jpg", uri.toString());
        // The receiving app reads the file's name and size through the provider.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("share1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(7L, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", context.getContentResolver().getType(uri));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aFileOutsideItsPathsIsRefused() {
        FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File("/proc/self/status"));
    }
}
