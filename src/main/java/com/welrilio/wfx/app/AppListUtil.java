package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app list of each space (user id): one JSON file per space under files/app_list, mapping each
 * added package to its details (type, engine, apk save path, download status, assistant and 64-bit
 * marks).
 */
public class AppListUtil {
    private static final String TAG = "AppListUtil";
    private static AppListUtil instance;

    private Context context;

    private AppListUtil() {
    }

    public static synchronized AppListUtil getInstance() {
        if (instance == null) {
            instance = new AppListUtil();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The list file of space uid. */
    public File getListFile(int uid) {
        return new File(new File(context().getFilesDir(), "app_list"), "app_list_" + uid + ".json");
    }

    /**
     * Whether pkg is in the list of space uid with the given type (-1: any type) and engine.
     */
    public synchronized boolean existsInAppList(String pkg, int type, int engine, int uid) {
        JSONObject entry = read(getListFile(uid)).optJSONObject(pkg);
        if (entry == null) {
            return false;
        }
        return (type == -1 || entry.optInt("type", -1) == type) && entry.optInt("engine", 0) == engine;
    }

    /** Adds pkg to the list of space uid (type -1, engine 0) if it is not there yet. */
    public synchronized void addLocal(String pkg, int uid) {
        File file = getListFile(uid);
        JSONObject list = read(file);
        if (list.has(pkg)) {
            return;
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", -1);
            entry.put("engine", 0);
            entry.put("time", System.currentTimeMillis());
            list.put(pkg, entry);
        } catch (JSONException e) {
            return;
        }
        write(file, list);
    }

    /**
     * Writes the values into the entry of pkg in listFile (a gameId that is not empty is stored
     * too); a missing entry is added when addIfMissing. Returns whether the file was written.
     */
    public synchronized boolean editAppListFileDetail(String gameId, String pkg, Map<String, String> values,
                                                      File listFile, boolean addIfMissing) {
        if (TextUtils.isEmpty(pkg) || listFile == null) {
            return false;
        }
        JSONObject list = read(listFile);
        JSONObject entry = list.optJSONObject(pkg);
        if (entry == null) {
            if (!addIfMissing) {
                return false;
            }
            entry = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(gameId)) {
                entry.put("gameId", gameId);
            }
            if (values != null) {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    entry.put(e.getKey(), e.getValue());
                }
            }
            list.put(pkg, entry);
        } catch (JSONException e) {
            return false;
        }
        return write(listFile, list);
    }

    /** Drops the 64-bit mark of pkg in space uid (and writes the file when save is set). */
    public synchronized void clearArm64(String pkg, int uid, boolean save) {
        File file = getListFile(uid);
        JSONObject list = read(file);
        JSONObject entry = list.optJSONObject(pkg);
        if (entry == null || entry.remove("arm64") == null) {
            return;
        }
        if (save) {
            write(file, list);
        }
    }

    private Context context() {
        if (context == null) {
            init(com.welrilio.wfx.launch.ContextHolder.getContext());
        }
        return context;
    }

    private static JSONObject read(File file) {
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                return new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "read " + file + ": " + e.getMessage());
            return new JSONObject();
        }
    }

    private static boolean write(File file, JSONObject list) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(list.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file + ": " + e.getMessage());
            return false;
        }
    }
}
