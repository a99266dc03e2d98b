/*
 * Reads a tracking string for a package from a content provider and returns it. The package name
 * is the only selection argument, and the column is chosen by how many columns the cursor reports.
 * The cursor is closed in the finally block whether or not the query succeeds. A non-empty result
 * is parsed as JSON only to log its channel, callback and taskid fields. The returned value is
 * null when the query throws, the cursor is null, or there are three or fewer columns.
 */
package com.android.huaweisplitpackage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiTrackIdReader {

  /**
   * 从华为应用市场的 commondata 提供者读取该包的 trackId
   */
  public static String getTrackId(Context context, String packageName) {
    String trackId = null;
    Cursor cursor = null;
    try {
      String packageNames = packageName;
      Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
      ContentResolver contentResolver = context.getContentResolver();
      String[] selectionArgs = new String[]{packageNames};
      // Projection, selection and sort order are all null, so the provider receives the package
      // name only through selectionArgs.
      cursor = contentResolver.query(uri, null, null, selectionArgs, null);
      Log.d("HuaWeiSplitPackage", "getTrackId: cursor = " + cursor);
      if (cursor != null) {
        cursor.moveToFirst();
        Log.i("HuaWeiSplitPackage", "packageName=" + packageNames);
        int columnCount = cursor.getColumnCount();
        // Five or more columns take the id from index 4, with times at 1 to 3. Exactly four
        // columns take the referrer at index 0 instead; for example, columnCount 4 gives trackId =
        // getString(0).
        if (columnCount > 4) {
          Log.i("HuaWeiSplitPackage", "enter appgallery time=" + cursor.getString(1));
          Log.i("HuaWeiSplitPackage", "installed time = " + cursor.getString(2));
          Log.i("HuaWeiSplitPackage", "donwload time=" + cursor.getString(3));
          Log.i("HuaWeiSplitPackage", "track id=" + cursor.getString(4));
          trackId = cursor.getString(4);
        } else if (cursor.getColumnCount() > 3) {
          trackId = cursor.getString(0);
          Log.i("HuaWeiSplitPackage", "referrer=" + cursor.getString(0));
          Log.i("HuaWeiSplitPackage", "enter appgallery time=" + cursor.getString(1));
          Log.i("HuaWeiSplitPackage", "donwload time=" + cursor.getString(3));
        } else {
          Log.e("HuaWeiSplitPackage", "appgallery not support");
        }
      }
    } catch (Exception e) {
      // An exception here leaves trackId as it was before the throw; it is still null unless the
      // throw came after the assignment.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Parsing only feeds logging, so a string that is not JSON is still returned unchanged. A
    // missing "channel" makes getString throw, which skips the later log lines.
    if (!TextUtils.isEmpty(trackId)) {
      try {
        JSONObject json_trackid = new JSONObject(trackId);
        Log.i("HuaWeiSplitPackage", "json channel id=" + json_trackid.getString("channel"));
        Log.i("HuaWeiSplitPackage", "json callback=" + json_trackid.get("callback"));
        Log.i("HuaWeiSplitPackage", "json taskid=" + json_trackid.get("taskid"));
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return trackId;
  }
}
