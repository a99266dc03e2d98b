package com.welrilio.wfx.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One numbered statistics record (type, sub type, engine, value) sent through EventReporter:
 * {@code StatisticsRecord.getInstance().newRecord().setType(..).setSubType(..).setEngineId(..)
 * .prepare().setValue(..).report(context)}.
 */
public class StatisticsRecord {

    private static final String TAG = "StatisticsRecord";
    private static final StatisticsRecord INSTANCE = new StatisticsRecord();

    private int type;
    private int subType;
    private int engineId;
    private String value;
    private long time;

    private StatisticsRecord() {
    }

    public static StatisticsRecord getInstance() {
        return INSTANCE;
    }

    /** A new, empty record, so callers never share fields. */
    public StatisticsRecord newRecord() {
        return new StatisticsRecord();
    }

    public StatisticsRecord setType(int type) {
        this.type = type;
        return this;
    }

    public StatisticsRecord setSubType(int subType) {
        this.subType = subType;
        return this;
    }

    /** The user/engine type the record belongs to. */
    public StatisticsRecord setEngineId(int engineId) {
        this.engineId = engineId;
        return this;
    }

    /** Stamps the record with the current time; the value is set after this. */
    public StatisticsRecord prepare() {
        this.time = System.currentTimeMillis();
        return this;
    }

    public StatisticsRecord setValue(String value) {
        this.value = value;
        return this;
    }

    /** Sends the record as statistics event {@code type} with the other fields as its parameters. */
    public void report(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("subType", subType);
            params.put("engineId", engineId);
            params.put("value", value);
            params.put("time", time != 0 ? time : System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w(TAG, "report: " + type, e);
        }
        EventReporter.getInstance().start()
                .setId(type)
                .setType(subType)
                .setParams(params.toString())
                .build()
                .send(context);
    }
}
