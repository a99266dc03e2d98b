/*
 * Finds a version package and downloads it through the DownloadStorage pool. The package is either
 * a bundled obb or rootfs archive on local storage, or a server response. requestVersion starts
 * loadVersion unless a load is pending or a version is held. ResponseObserver stores the result
 * and posts it on responses, plus an available state. On failure it waits for the network through
 * NetworkObserver, which calls requestVersion again. fetchVersion needs versionInfo set;
 * SnapshotObserver forwards the task's snapshots to progresses, adding downloading or failed
 * states.
 */
package com.quadatix.mirror.version;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.lifecycle.Observer;

import com.quadatix.middleware.api.ServiceFactory;
import com.quadatix.mirror.api.VersionApi;
import com.zero.support.common.AppGlobals;
import com.zero.support.common.util.Singleton;
import com.zero.support.work.EventStream;
import com.zero.support.work.NetworkMonitor;
import com.zero.support.work.Response;
import com.zero.support.work.Snapshot;
import com.zero.support.work.WorkObserver;

import java.io.File;

public class VersionManager {

    private static final Singleton<VersionManager> instanceHolder =new Singleton<VersionManager>() {
        @Override
        protected VersionManager create() {
            return new VersionManager(DownloadStorage.getInstance());
        }
    };

    /**
     * Set by ResponseObserver and cleared by reset; null lets requestVersion start a new load.
     */
    private volatile VersionInfo versionInfo;
    /**
     * True from the moment requestVersion starts a load until ResponseObserver handles its
     * response; reset also clears it.
     */
    private volatile boolean loading;
    private final EventStream<Snapshot> progresses;
    private final EventStream<Response<VersionInfo>> responses;
    private final NetworkObserver networkObserver;
    private final SnapshotObserver snapshotObserver;
    private final ResponseObserver responseObserver;
    private final EventStream<VersionState> stateEvents;

    private DownloadStorage storage;
    /**
     * Passed to VersionInfo.taskFor on each fetchVersion; checkWithForce sets it and later check
     * calls keep it.
     */
    private boolean force;

    public static VersionManager getInstance() {
        return instanceHolder.get();
    }

    public VersionManager(DownloadStorage storage) {
        progresses = new EventStream<>();
        responses = new EventStream<>();
        networkObserver = new NetworkObserver();
        snapshotObserver = new SnapshotObserver();
        responseObserver = new ResponseObserver();
        stateEvents = new EventStream<>();
        this.storage = storage;
    }

    public EventStream<Response<VersionInfo>> requestVersion() {

        // Returns the stream without loading when a load is pending or a version is held; callers
        // observe it for the result.
        if (loading || versionInfo != null) {
            return responses;
        }
        loading = true;
        loadVersion(AppGlobals.getApplication(), responseObserver);
        return responses;
    }

    public EventStream<Snapshot> getSnapshots() {
        return progresses;
    }

    public EventStream<VersionState> getStates() {
        return stateEvents;
    }

    public void checkWithForce(Activity activity, boolean force) {
        this.force = force;
        check(activity);
    }

    /**
     * Reads versionInfo directly, so a successful response must have set it before this runs.
     */
    public void fetchVersion() {
        storage.getStore()
                .obtain(versionInfo.taskFor(force))
                .snapshots().observe(snapshotObserver);
    }

    /**
     * The activity is not used; check only starts fetchVersion with the current force flag.
     */
    public void check(Activity activity) {
        fetchVersion();
    }

    public EventStream<Response<VersionInfo>> getResponses() {
        return responses;
    }

    private void observeNetwork() {
        AppGlobals.getNetworkState().observe(networkObserver);
    }

    /**
     * Clearing both fields lets the next requestVersion load again; the null success tells
     * observers no version is held.
     */
    public void reset() {
        loading = false;
        versionInfo = null;
        responses.post(Response.success(null));
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    private class SnapshotObserver implements WorkObserver<Snapshot> {
        private int lastType = -1;
        private Application application = AppGlobals.getApplication();

        @Override
        public void onChanged(Snapshot snapshot) {
            handleSnapshot(snapshot);
        }

        public void handleSnapshot(Snapshot snapshot) {
            if (snapshot.isRunning()) {
                stateEvents.post(new VersionState(VersionState.STATE_DOWNLOADING, versionInfo));
            } else if (snapshot.isFailed()) {
                stateEvents.post(new VersionState(VersionState.STATE_FAIL, versionInfo));
                // The fail state goes out before consume, and the snapshot is still forwarded to
                // progresses below.
                snapshot.consume();
            } else if (snapshot.isPending()) {
                if (snapshot.getStatus().getType() != lastType) {
                    lastType = snapshot.getStatus().getType();
                }
            }
            // Every snapshot, whatever its status, reaches progresses after any state event for
            // it.
            progresses.post(snapshot);
        }
    }

    private class ResponseObserver implements WorkObserver<Response<VersionInfo>> {
        @Override
        public void onChanged(Response<VersionInfo> versionInfoResponse) {
            handleResponse(versionInfoResponse);
        }

        public void handleResponse(Response<VersionInfo> versionInfoResponse) {
            // Cleared first so the retry triggered by NetworkObserver is not blocked by the
            // loading check in requestVersion.
            loading = false;
            // A failure posts nothing on responses or stateEvents; observers wait for the retry's
            // result.
            if (!versionInfoResponse.isSuccess()) {
                // Retry once the network comes back
                observeNetwork();
            } else {
                // A response without a download URL counts as no update: it becomes a null
                // success, so versionInfo is null and the posted state's isAvailable returns
                // false.
                if (versionInfoResponse.getData() != null && versionInfoResponse.getData().downloadUrl == null) {
                    versionInfoResponse = Response.success(null);
                }
                versionInfo = versionInfoResponse.getData();
                responses.post(versionInfoResponse);
                stateEvents.post(new VersionState(VersionState.STATE_AVAILABLE, versionInfo));
            }
        }
    }

    private class NetworkObserver implements WorkObserver<Integer> {
        @Override
        public void onChanged(Integer netState) {
            handleNetworkChange(netState);
        }

        public void handleNetworkChange(Integer netState) {
            // Any network type other than -1 ends the wait; the observer removes itself first, so
            // later network changes trigger no further request.
            if (NetworkMonitor.getNetworkType() != -1) {
                AppGlobals.getNetworkState().removeObserver(this);
                requestVersion();
            }
        }
    }

    /**
     * Answers from the held version, then a local file, then the server, in that order. The obb
     * directory is searched first, and the external cache directory's parent only when that finds
     * nothing.
     */
    public void loadVersion(Context context, WorkObserver<Response<VersionInfo>> observer) {
        if (versionInfo != null) {
            observer.onChanged(Response.success(versionInfo));
            return;
        }
        VersionInfo info = findVersionFile(context, context.getObbDir());
        // Left null once the obb directory matched, which skips the second search.
        File externalCacheDir = info == null ? context.getExternalCacheDir() : null;
        if (externalCacheDir != null) {
            // getExternalCacheDir can return null, in which case this directory is skipped.
            info = findVersionFile(context, externalCacheDir.getParentFile());
        }
        if (info == null) {
            // observeForever keeps this observer registered, so every later value of the LiveData
            // also reaches the given observer.
            ServiceFactory.create(VersionApi.class)
                    .checkVersion()
                    .asLiveData().observeForever(new Observer<Response<VersionInfo>>() {
                @Override
                public void onChanged(Response<VersionInfo> response) {
                    observer.onChanged(response);
                }
            });
        } else {
            observer.onChanged(Response.success(info));
        }
    }

    // Looks for a bundled obb or rootfs archive in the given directory
    private VersionInfo findVersionFile(Context context, File dir) {
        VersionInfo info;
        try {
            // Any exception, including a failed package lookup, is printed and the method returns
            // null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // For versionCode 12 and package a.b the expected name is main.12.a.b.obb.
            File obb = new File(dir, "main." + packageInfo.versionCode + "." + packageInfo.packageName + ".obb");
            if (obb.exists()) {
                info = new VersionInfo();
                // The URL and size describe the matched file.
                info.downloadUrl = Uri.fromFile(obb).toString();
                info.size = obb.length();
                return info;
            }
            // Checked only when no obb matched, so the obb wins when both exist; neither info has
            // an md5, so getTask names the file after its URL.
            File zip = new File(dir, "rootfs.zip");
            if (zip.exists()) {
                info = new VersionInfo();
                info.downloadUrl = Uri.fromFile(zip).toString();
                info.size = zip.length();
                return info;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }
}
