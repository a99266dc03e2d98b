package com.welrilio.wfx.app;

import android.content.Context;
import android.util.Log;

import com.example.bytedancebi.BiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one numbered statistics event (id, name, type, parameters) to analytics:
 * {@code EventReporter.getInstance().start().setName(..).setId(..)...send(context)}.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";
    /** The analytics event every statistics event is sent as. */
    private static final String BI_EVENT = "da_stat_event";
    private static final EventReporter INSTANCE = new EventReporter();

    private String name;
    private int id;
    private int type;
    private String statParams;
    private String params;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /** Returns a new, empty event, so concurrent callers never share fields. */
    public EventReporter start() {
        return new EventReporter();
    }

    public EventReporter setName(String name) {
        this.name = name;
        return this;
    }

    public EventReporter setId(int id) {
        this.id = id;
        return this;
    }

    public EventReporter setType(int type) {
        this.type = type;
        return this;
    }

    /** The app's install/launch state text that goes with the event. */
    public EventReporter setStatParams(String statParams) {
        this.statParams = statParams;
        return this;
    }

    /** The event's parameters as JSON text (see ParamsBuilder). */
    public EventReporter setParams(String params) {
        this.params = params;
        return this;
    }

    /** Ends the chain; the event is complete as it is. */
    public EventReporter build() {
        return this;
    }

    /** Hands the event to analytics as a "da_stat_event". */
    public void send(Context context) {
        JSONObject event = new JSONObject();
        try {
            event.put("da_stat_id", id);
            event.put("da_stat_name", name);
            event.put("da_stat_type", type);
            event.put("da_stat_params", params);
            event.put("da_stat_extra", statParams);
        } catch (JSONException e) {
            Log.w(TAG, "send: " + id + " " + name, e);
        }
        Log.d(TAG, "send: " + event);
        BiManager.reportEventV3(BI_EVENT, event);
    }
}
