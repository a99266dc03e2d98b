/*
 * Shares files from two local directories through a content provider: the "producer" root and the
 * upgrade download folder. The static block registers both roots under this app's own authority,
 * and getUriForFile builds share URIs against it. The authority field must be set before the
 * static block runs, because the block uses it.
 */
package com.quadatix.mirror.plugin;

import android.net.Uri;

import com.android.app.alone.producer.ProducerManager;
import com.quadatix.mirror.version.DownloadStorage;
import com.zero.support.common.AppGlobals;
import com.zero.support.common.component.FileProvider;

import java.io.File;

public class InstallProvider extends FileProvider {

    /**
     * 获取文件对应的URI
     * @param file 要分享的文件
     * @return
     */
    public static Uri getUriForFile(File file) {
        return FileProvider.createUri(AppGlobals.getApplication(), authority, file);
    }

    /**
     * Static initializers run in order of the source text, so this field must stay above the
     * static block or registration would get a null authority.
     */
    private static String authority = AppGlobals.getApplication().getPackageName() + ":file.provider";

    static {
        FileProvider.PathBuilder pathBuilder = new FileProvider.PathBuilder(authority);
        pathBuilder.addPath("producer", ProducerManager.getDefault().getRoot());
        pathBuilder.addPath("upgrade",DownloadStorage.getInstance().getDownloadDir());

        FileProvider.register(authority, pathBuilder);
    }
}
