/*
 * Each start request that carries url, savepath and game extras gets its own worker thread, unless
 * that GameInfo is already in games. The worker writes into savepath, resuming a partial file when
 * the server honours a Range request. When the request is for the game's icon URL, it decodes the
 * file into game.iconDrawable. Success and IOException both post message 0 to the Handler, which
 * decrements pendingCount and broadcasts. pendingCount and games are shared between the main
 * thread and the workers.
 */
package com.galtenor.kxqp.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.GameInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads files for GameInfo entries on background threads; each file, downloaded or failed,
 * sends a broadcast, and the service stops once the pending count goes back to zero.
 */
public class DownService extends Service {

    private Context context;
    private ArrayList<String> pendingPaths;
    private ArrayList<String> pendingUrls;
    /**
     * Compared with contains and remove, so GameInfo equality decides what counts as a duplicate
     * request.
     */
    private ArrayList<GameInfo> games;

    public final int activeLimit = 0;
    /**
     * Downloads started but not yet reported: incremented at the start of each worker, decremented
     * in handleMessage.
     */
    int pendingCount;
    private String tag = "DownService";


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        pendingUrls = new ArrayList<String>();
        pendingPaths = new ArrayList<String>();
        games = new ArrayList<GameInfo>();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("" + tag, this + " is onStartCommand");
        if (intent != null) {
            String url = intent.getStringExtra("url");
            String path = intent.getStringExtra("savepath");
            GameInfo g = (GameInfo) intent.getSerializableExtra("game");
            // A request missing any of the three extras is ignored.
            if (url == null || path == null || g == null) {
                return super.onStartCommand(intent, flags, startId);
            }

            // A game already in the list is not downloaded again; entries are removed once their
            // icon file has downloaded or failed.
            if (games.contains(g)) {
                return super.onStartCommand(intent, flags, startId);
            }
            downloadFile(path, url, g);
            games.add(g);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadFile(final String savePath, final String downloadUrl,
                              final GameInfo game) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    pendingCount++;
                    byte[] buf = new byte[1024];
                    int size = 0;
                    File saveFile = new File(savePath);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    int hasRead = 0;
                    // An existing file is resumed from its current length with a Range request;
                    // any status other than 206 Partial Content restarts the download from the
                    // beginning.
                    if (saveFile.exists()) { // 将目的地址弄成追加的形式
                        hasRead = (int) saveFile.length();
                        conn.setRequestProperty("Range", "bytes=" + hasRead + "-"); // 读到什么位置了？
                        // getResponseCode sends the request. Example: a 4096-byte file asks for
                        // bytes=4096-; a 206 reply keeps hasRead at 4096, while any other code
                        // gets a fresh connection, hasRead 0 and a deleted file.
                        if (conn.getResponseCode() != 206) {
                            conn.disconnect();
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(60000);
                            conn.setReadTimeout(60000);
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            hasRead = 0;
                            saveFile.delete();

                        }
                    } else { // 新文件
                        // The parent directories are created so that RandomAccessFile can create
                        // the file in them.
                        saveFile.getParentFile().mkdirs(); // 目录构建
                        hasRead = 0;
                    }
                    conn.getContentLength();
                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
                    // Writing starts at hasRead, so a resumed download appends after the existing
                    // bytes and a fresh one starts at offset 0.
                    raf.seek(hasRead);
                    while ((size = bis.read(buf)) != -1) {
                        raf.write(buf, 0, size);
                    }
                    conn.disconnect();
                    bis.close();
                    raf.close();
                    if (downloadUrl.equals(game.iconUrl)) {
                        game.iconDrawable = new BitmapDrawable(BitmapFactory.decodeFile(savePath));
                        games.remove(game);
                    }
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (new File(savePath).exists()) {
                        new File(savePath).delete();
                    }
                    games.remove(game);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Built on the thread that creates the service, the main thread, so handleMessage runs there
     * and not on the workers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                pendingCount--;
                Log.e("" + pendingCount, "一张图片下载完毕");
                Intent intent = new Intent("com.galtenor.kxqp.action.init.finish");
                intent.putExtra("action", "deleteUseAPP");
                intent.setPackage(DownService.this.context.getPackageName());
                DownService.this.context.sendBroadcast(intent);
                // The service stops itself once every started download has reported.
                if (pendingCount == 0) {
                    Log.e("" + pendingCount, "下载图片完毕，请刷新数据");
                    stopSelf();
                    return;
                }

            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
