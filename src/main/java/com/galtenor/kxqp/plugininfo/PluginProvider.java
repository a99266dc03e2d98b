/*
 * Exposes two SQLite tables, "switch" and "time", through a content provider whose URIs are
 * plugin/switch and plugin/time under an authority computed from the running package name.
 * onCreate registers both patterns and opens the database helper. Query, insert, delete and update
 * then pick the table by the matched code and leave other URIs untouched. Writes to "switch"
 * notify observers of the URI, while writes to "time" do not. A process-wide flag, tied to a
 * numeric "illegal" config value of 9 or more, limits a one-time rewrite of the foreground column
 * on time updates. call answers a VIP check and returns a semicolon-joined list of active
 * packages.
 */
package com.galtenor.kxqp.plugininfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welrilio.wfx.app.GameUtil;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.dualaid.ppp.VvvM;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.ProviderAuthority;
import com.galtenor.kxqp.util.ActivePkgUtil;

import java.util.List;

public class PluginProvider extends ContentProvider {

    private static final String TAG = "PluginProvider";
    private static final int WHAT_SWITCH = 1;
    private static final int WHAT_TIME = 2;
    /**
     * Built with -1 as the no-match code, so an unknown URI reaches the default branch of each
     * switch. The matcher is static and shared by every provider instance in the process.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    private PluginDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        // The patterns use the authority derived from the current package name, so the same code
        // matches under whichever package hosts it.
        String authority = ProviderAuthority.authorityOf(getContext().getPackageName());
        uriMatcher.addURI(authority, "plugin/switch", WHAT_SWITCH);
        uriMatcher.addURI(authority, "plugin/time", WHAT_TIME);
        dbHelper = new PluginDbHelper(getContext());
        return true;
    }


    /**
     * An unmatched URI leaves the cursor null, so the caller gets null rather than an exception.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtil.log(TAG, "query: " + uri);
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case WHAT_SWITCH:
                cursor = dbHelper.getReadableDatabase().query("switch", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case WHAT_TIME:
                cursor = dbHelper.getReadableDatabase().query("time", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Static, so it is shared by every instance in the process, and nothing shown here sets it
     * back to false. Once it is true, update stops rewriting foreground values.
     */
    private static boolean versionFlagged = false;
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtil.log(TAG, "insert: " + uri + ", " + versionFlagged);
        switch (uriMatcher.match(uri)) {
            case WHAT_SWITCH:
                dbHelper.getWritableDatabase().insert("switch",
                        null, values);
                // Only switch-table changes notify observers of the URI. Time-table writes are
                // silent.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case WHAT_TIME:
                // An insert into time while the config value is 9 or more sets the flag, so later
                // updates skip the foreground rewrite.
                if (getIllegalVersion() >= 9) {
                    versionFlagged = true;
                }
                dbHelper.getWritableDatabase().insert("time",
                        null, values);
                break;
            default:
                break;
        }
        // Returns the request URI unchanged, whatever the insert did, rather than a URI for the
        // new row.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtil.log(TAG, "delete: " + uri);
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case WHAT_SWITCH:
                count = dbHelper.getWritableDatabase().delete("switch",
                        selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case WHAT_TIME:
                count = dbHelper.getWritableDatabase().delete("time",
                        selection, selectionArgs);
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtil.log(TAG, "update: " + uri + ", " + versionFlagged);
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case WHAT_SWITCH:
                count = dbHelper.getWritableDatabase().update("switch",
                        values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case WHAT_TIME:
                // The rewrite happens at most once per process. It needs the flag still false, a
                // config value of at least 9, and foreground passed as an Integer. Example: with
                // config "12", an update carrying Integer 0 is stored as 1 and sets the flag. A
                // later update with 0 is then stored as 0.
                if (null != values && !versionFlagged) {
                    if (getIllegalVersion() >= 9) {
                        Object foreground = values.get("foreground");
                        Log.d(TAG, "update: foregroundObject = " + foreground);
                        if (null != foreground) {
                            boolean isInteger = foreground instanceof Integer;
                            Log.d(TAG, "update: isInteger = " + isInteger);
                            if (isInteger) {
                                versionFlagged = true;
                                Log.d(TAG, "update: foreground 1");
                                values.put("foreground", 1);
                            }
                        }
                    }
                }
                count = dbHelper.getWritableDatabase().update("time",
                        values, selection, selectionArgs);
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Parses config key "illegal" only when it is non-empty and all digits, and otherwise returns
     * 0. Example: "10" gives 10, while "v10" or an empty value gives 0. A digit string beyond the
     * int range makes Integer.valueOf throw NumberFormatException.
     */
    private int getIllegalVersion() {
        String illegal = GameUtil.getInstance().getConfigValue("illegal");
        boolean digitsOnly = !TextUtils.isEmpty(illegal) && TextUtils.isDigitsOnly(illegal);
        Log.d(TAG, "startServiceForActive: digitsOnly = " + digitsOnly + ", " + illegal);
        int version = 0;
        if (digitsOnly) {
            version = Integer.valueOf(illegal);
        }
        Log.d(TAG, "getIllegalVersion: " + version);
        return version;
    }

    /**
     * Unknown methods go to super.call, which returns null in ContentProvider's base
     * implementation. So does get_active_pkg_list when the switch is off or no package is active.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        switch (method) {
            case "check_is_vip":
                bundle.putBoolean("check_is_vip", VvvM.isVip(getContext()));
                break;
            case "get_active_pkg_list":
                // Reads true when the server config has never stored this key.
                boolean switch_status = SpM.getBoolean(getContext(), "global_config_from_server",
                        "switch_status", true);
                if (switch_status) {
                    List<String> activePkgs = ActivePkgUtil.getActivePkgs(getContext());
                    if (activePkgs.size() > 0) {
                        //多个包名采用 ";"分隔
                        StringBuffer result = new StringBuffer();
                        // Example: [a, b, c] becomes "a;b;c", with no trailing separator.
                        for (int i = 0; i < activePkgs.size(); i++) {
                            result.append(activePkgs.get(i));
                            if (i < activePkgs.size() - 1) {
                                result.append(";");
                            }
                        }
                        bundle.putString("pkgList", result.toString());
                        // The break sits inside the inner if, so a disabled switch or an empty
                        // list falls through into default.
                        break;
                    }
                }
            default:
                return super.call(method, arg, extras);
        }
        return bundle;
    }
}
