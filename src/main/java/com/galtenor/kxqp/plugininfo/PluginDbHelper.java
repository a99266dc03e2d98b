package com.galtenor.kxqp.plugininfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plugin provider's database: table "switch" (a package's on/off switch per space) and table
 * "time" (a package's foreground flag and last time per space).
 */
public class PluginDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "plugin.db";
    private static final int DB_VERSION = 1;

    public PluginDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS switch (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkg TEXT, uid INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS time (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkg TEXT, uid INTEGER, foreground INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
