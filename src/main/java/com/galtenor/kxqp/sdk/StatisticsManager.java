package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Numbered statistics events, handed to EventReporter:
 * {@code newEvent().setId(..).setType(..)...send(context)} and
 * {@code createBuilder().setEventId(..).setActionType(..).build().report(context)}.
 */
public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static final String SP_FILE = "statistics";
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public Event newEvent() {
        return new Event();
    }

    public Builder createBuilder() {
        return new Builder();
    }

    /** One event: id, type, package, value and extra text; a unique event is sent only once. */
    public static class Event {
        private int id;
        private int type;
        private String pkg;
        private int value;
        private String extra;
        private boolean unique;

        public Event setId(int id) {
            this.id = id;
            return this;
        }

        public Event setType(int type) {
            this.type = type;
            return this;
        }

        public Event setPkg(String pkg) {
            this.pkg = pkg;
            return this;
        }

        public Event setValue(int value) {
            this.value = value;
            return this;
        }

        public Event setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /** Sends this event (same id, type and value) once in the app's life. */
        public Event markUnique() {
            this.unique = true;
            return this;
        }

        public void send(Context context) {
            if (context == null) {
                return;
            }
            if (unique) {
                String key = "unique_" + id + "_" + type + "_" + value;
                if (SpM.getBoolean(context, SP_FILE, key, false)) {
                    return;
                }
                SpM.putBoolean(context, SP_FILE, key, true);
            }
            JSONObject params = new JSONObject();
            try {
                params.put("value", value);
                params.put("extra", extra);
            } catch (JSONException e) {
                Log.w(TAG, "send: " + id, e);
            }
            EventReporter.getInstance().start().setId(id).setType(type).setName(pkg)
                    .setParams(params.toString()).build().send(context);
        }

        public void sendAsync(final Context context) {
            ThreadUtil.runOnWorkThread(() -> send(context));
        }
    }

    /** An event id with the user action type (1 page opened, 2 switched on, 3 switched off, ...). */
    public static class Builder {
        private int eventId;
        private int actionType;

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder build() {
            return this;
        }

        public void report(Context context) {
            if (context == null) {
                return;
            }
            EventReporter.getInstance().start().setId(eventId).setType(actionType).build().send(context);
        }
    }
}
