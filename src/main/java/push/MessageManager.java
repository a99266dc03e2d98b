package push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import record.RawMessage;

/**
 * The notice center's message store: table "message" of the "push_message.db" database, one row
 * per message with its type, time, data and read/show flags.
 */
public class MessageManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "push_message.db";
    private static final String TABLE = "message";

    private static MessageManager instance;

    private final Context appContext;

    private MessageManager(Context appContext) {
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    /** The store of the application context's database (a new one when the application changed). */
    public static synchronized MessageManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new MessageManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " time TEXT, data TEXT, read INTEGER NOT NULL DEFAULT 0, show INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores message unread and not shown; returns its row id (-1 on failure). */
    public long insert(PushMessage message) {
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("time", String.valueOf(message.getTime()));
        values.put("data", message.getData() == null ? null : message.getData().toString());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** Sets the flag column ("read" or "show") of the messages of type stored at time. */
    public int update(String type, int time, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(flagColumn(column), value);
        return getWritableDatabase().update(TABLE, values, "type = ? AND time = ?",
                new String[]{type, String.valueOf(time)});
    }

    /** Sets the flag column ("read" or "show") of the message with row id. */
    public int update(int id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(flagColumn(column), value);
        return getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int delete(int id) {
        return getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Every stored message, newest first. */
    public List<RawMessage> queryAll() {
        List<RawMessage> messages = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE,
                new String[]{"_id", "type", "time", "data", "read", "show"},
                null, null, null, null, "CAST(time AS INTEGER) DESC, _id DESC")) {
            while (c.moveToNext()) {
                messages.add(new RawMessage(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getInt(4), c.getInt(5)));
            }
        }
        return messages;
    }

    private static String flagColumn(String column) {
        if ("read".equals(column) || "show".equals(column)) {
            return column;
        }
        throw new IllegalArgumentException("not a flag column: " + column);
    }
}
