package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.FileUtil;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recommended apps of the home grid: the recommendation list AppConfigManager keeps
 * (game_res/3rd/config/recommend.cfg under the app's resource root), read into RecommendGames,
 * with each entry's status and the place its apk is cached.
 */
public class GameRecommendManager {

    private static final String TAG = "GameRecommendManager";
    private static final String RECOMMEND_FILE = "game_res/3rd/config/recommend.cfg";

    /** Appended to the package name: asks the home screen to reload its grid. */
    public static final String ACTION_REFRESH_SUFFIX = AppConstants.ACTION_SUFFIX;
    /** "type" extra of that broadcast when the recommended apps changed. */
    public static final int TYPE_RECOMMEND = AppConstants.BROADCAST_TYPE;
    /** Status of an entry whose app was added to a space. */
    public static final int STATUS_SUCCESS = 1;

    /** Google service packages, which a space needs installed before apps that use them. */
    private static final Set<String> GMS_PKGS = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));

    private static GameRecommendManager instance;

    private List<RecommendGame> games;

    private GameRecommendManager() {
    }

    public static synchronized GameRecommendManager getInstance() {
        if (instance == null) {
            instance = new GameRecommendManager();
        }
        return instance;
    }

    public void init(Context context) {
        AppConfigManager.getInstance().init(context);
    }

    /** The recommended apps; read from the list once, and again when {@code reload} is set. */
    public synchronized List<RecommendGame> getRecommendGames(boolean reload) {
        if (games == null || reload) {
            games = new ArrayList<>();
            JSONArray array = readList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    games.add(new RecommendGame(o.optString("pkgName"), o.optString("name"),
                            o.optInt("category", 0), o.optInt("status", 0), o.optInt("uid", 0)));
                }
            }
        }
        return new ArrayList<>(games);
    }

    /** The recommended entry of {@code pkg}, or null. */
    public synchronized RecommendGame findGame(String pkg) {
        for (RecommendGame game : getRecommendGames(false)) {
            if (TextUtils.equals(pkg, game.pkgName)) {
                return game;
            }
        }
        return null;
    }

    /** Stores {@code status} on the entries of {@code pkg} in the list. */
    public synchronized void updateStatus(String pkg, int status) {
        JSONArray array = readList();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null && TextUtils.equals(pkg, o.optString("pkgName"))) {
                    o.put("status", status);
                }
            }
            FileUtils.writeStringToFile(listFile(), array.toString(), StandardCharsets.UTF_8);
        } catch (JSONException | IOException e) {
            Log.w(TAG, "updateStatus: " + pkg, e);
        }
        games = null;
    }

    /** Where the apk of {@code pkg} is cached. */
    public String getCachePath(String pkg) {
        return AppConfigManager.getInstance().getFilePath(pkg);
    }

    public static boolean isGmsApp(String pkg) {
        return GMS_PKGS.contains(pkg);
    }

    private File listFile() {
        return new File(AppConfigManager.getInstance().getBasePath() + RECOMMEND_FILE);
    }

    private JSONArray readList() {
        String text = FileUtil.readFile(listFile().getPath());
        if (TextUtils.isEmpty(text)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            Log.w(TAG, "readList: bad file", e);
            return new JSONArray();
        }
    }
}
