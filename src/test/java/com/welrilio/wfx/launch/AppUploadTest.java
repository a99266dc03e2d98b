package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.util.Md5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilio.wfx.server.BackendServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * The package check against the backend stand-in: the app sends its installed apps, and the apk
 * of the one package the server asks for is uploaded there; other apps' apks are not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUploadTest {
    private static final String WANTED = "com.game.wanted";
    private static final String OTHER = "com.game.other";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    private Application app;
    private String wantedApk;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // Statics kept for the life of the process; each test is a fresh install.
        ReflectionHelpers.setStaticField(AppUploadUtil.class, "abi64UploadDone", false);
        ReflectionHelpers.setStaticField(AppUploadUtil.class, "appBeanCache", new Hashtable<>());
        ReflectionHelpers.setStaticField(UploadManager.class, "instance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(AppListHelper.class, "packageInfos").clear();
        wantedApk = install(WANTED, "sig-wanted");
        install(OTHER, "sig-other");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWantedPackagesApkIsUploadedAndNoOther() throws Exception {
        server.putConfig("upload/pkgBitCheck", askFor(WANTED, Md5Util.getStringMd5(new Signature("sig-wanted".getBytes()).toCharsString()), 0));

        assertTrue(checkOnWorker());

        List<String> checks = server.received("upload/pkgBitCheck");
        assertEquals(1, checks.size());
        String pkgInfos = new String(Base64.decode(JsonParser.parseString(checks.get(0)).getAsJsonObject()
                .get("pkgInfos").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(pkgInfos, pkgInfos.contains(WANTED) && pkgInfos.contains(OTHER));

        List<String> uploads = server.received(BackendServer.UPLOAD_FILE);
        assertEquals(1, uploads.size());
        JsonObject upload = JsonParser.parseString(uploads.get(0)).getAsJsonObject();
        assertEquals(WANTED, upload.get("pkg").getAsString());
        assertEquals("tok", upload.get("token").getAsString());
        assertEquals("f1.apk", upload.get("file").getAsString());
        assertEquals(Md5Util.getFileMd5(new File(wantedApk)), upload.get("fileMd5").getAsString());
    }

    @Test
    public void anAskWhoseSignatureNoLongerMatchesTheInstalledAppSendsNothing() throws Exception {
        server.putConfig("upload/pkgBitCheck", askFor(WANTED, Md5Util.getStringMd5("another signer"), 0));

        assertTrue(checkOnWorker());

        assertEquals(1, server.received("upload/pkgBitCheck").size());
        assertEquals(0, server.received(BackendServer.UPLOAD_FILE).size());
    }

    @Test
    public void anAskCheckedMoreThanAnHourAgoSendsNothing() throws Exception {
        String sign = Md5Util.getStringMd5(new Signature("sig-wanted".getBytes()).toCharsString());
        server.putConfig("upload/pkgBitCheck", askFor(WANTED, sign, System.currentTimeMillis() - 2 * 3600 * 1000L));

        assertTrue(checkOnWorker());

        assertEquals(0, server.received(BackendServer.UPLOAD_FILE).size());
    }

    private String askFor(String pkg, String sign, long checkT) {
        JsonObject ask = new JsonObject();
        ask.addProperty("pkg", pkg);
        ask.addProperty("filename", "f1.apk");
        ask.addProperty("token", "tok");
        ask.addProperty("sign", sign);
        ask.addProperty("host", server.baseUrl());
        ask.addProperty("action", BackendServer.UPLOAD_FILE);
        ask.addProperty("abi", 0);
        ask.addProperty("verCode", 7);
        ask.addProperty("checkT", checkT);
        return ask.toString();
    }

    private String install(String pkg, String signature) throws Exception {
        String apk = HostApps.install(app, tmp.getRoot(), pkg, pkg);
        FileUtils.writeByteArrayToFile(new File(apk), ("apk of " + pkg).getBytes(StandardCharsets.UTF_8), true);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        info.signatures = new Signature[]{new Signature(signature.getBytes())};
        return apk;
    }

    /** The check runs off the main thread, as the app runs it, so the upload runs in it too. */
    private boolean checkOnWorker() throws InterruptedException {
        boolean[] result = new boolean[1];
        Thread worker = new Thread(() -> result[0] = AppUploadUtil.checkPkgNeedUpload(app));
        worker.start();
        worker.join(20000);
        return result[0];
    }
}
