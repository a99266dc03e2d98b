/*
 * Answers content queries for the app list, one row per app per user space, with every value
 * stored as a string in a fixed column order. onCreate registers the single "applist" path as code
 * 1 and initializes VersionManager. query builds the rows from InitialData, combining two lists
 * for each space. insert and update write nothing and return null and 0.
 */
package com.galtenor.kxqp.ui.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提供应用列表查询
 */
public class AppListContentProvider extends ContentProvider{

    UriMatcher uriMatcher;
    private Context context;
    
    /**
     * This order sets both the cursor's columns and the index used for each value in query; a new
     * column needs its put at the same index.
     */
    private String[] columnNames = {
            "uid",
            "gid", "gver", "glvl", "gfup", "gname", "glib", "gpath", "gsize", "ppath", "gtype", "patch", "flag", "savepath"};
    
    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.galtenor.dualaid:AppListContentProvider", "applist", 1);
        context = getContext();
        VersionManager.getInstance().init(context);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * selection is compared as an exact package name, not as SQL; null returns every app.
     * projection, selectionArgs and sortOrder are ignored. An unmatched URI returns an empty
     * cursor that still has the columns.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppListCursor cursor = new AppListCursor(columnNames);
        if (uriMatcher.match(uri) == 1) {
            InitialData initialData = InitialData.getInstance(context);
            //获取所有用户列表
            int uidCount = PlatSdk.getMaxSpaceNum(getContext());
            // The loop is inclusive: a maximum of 2 scans spaces 0, 1 and 2, and the uid column
            // gets "0", "1" and "2".
            for (int j = 0; j <= uidCount; j++) {
                ArrayList<GaltenorAppInfo> appList = initialData.getAppList(-1, j);
                // Rows from the -1 list come before rows from the 1 list within each space.
                appList.addAll(initialData.getAppList(1, j));
                for (int i = 0; i < appList.size(); i++) {
                    GaltenorAppInfo info = appList.get(i);
                    if (selection != null && !selection.equals(info.getAppPackageName())){
                        continue;
                    }
                    HashMap map = new HashMap<>();
                    map.put(columnNames[0], j + "");
                    map.put(columnNames[1], info.getGameId());
                    // gver and glvl are fixed at "1" for every row.
                    map.put(columnNames[2], "1");
                    map.put(columnNames[3], "1");
                    map.put(columnNames[4], info.getForceUpdate() ? "1" : "0");
                    map.put(columnNames[5], info.getAppName());
                    map.put(columnNames[6], info.getAppPackageName());
                    map.put(columnNames[7], info.getUrl());
                    map.put(columnNames[8], info.getAppSize() + "");
                    map.put(columnNames[9], info.getIconPath());
                    map.put(columnNames[10],info.getGameType());
                    map.put(columnNames[11],info.getPatch());
                    map.put(columnNames[12],info.getFlag());
                    Log.d("AppListContentProvider", "path:  " + info.getPath());
                    map.put(columnNames[13],info.getPath());
                    cursor.addRow(map);
                }
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        return 0;
    }

}
