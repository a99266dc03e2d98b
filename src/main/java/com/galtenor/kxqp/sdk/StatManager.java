package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.util.Log;

import com.example.bytedancebi.BiEventBuilder;
import com.welrilio.wfx.app.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of the news/ad feed: {@code getInstance().builder()}, then the request type,
 * platform, channel, value or description and one action mark, then {@code send} (a feed
 * statistics event) or {@code report} (a numbered statistics event named by the description).
 */
public class StatManager {

    private static final String TAG = "StatManager";
    /** The analytics event feed statistics are sent as. */
    private static final String BI_EVENT = "da_stream_stat";
    private static final StatManager INSTANCE = new StatManager();

    private StatManager() {
    }

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    /** One feed statistics event. */
    public static class Builder {
        private int requestType;
        private int platform;
        private int channel;
        private String value;
        private String description;
        private String action;

        public Builder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setChannel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder markRequest() {
            action = "request";
            return this;
        }

        public Builder markRequestSuccess() {
            action = "request_success";
            return this;
        }

        public Builder markRequestError() {
            action = "request_error";
            return this;
        }

        public Builder markNoData() {
            action = "no_data";
            return this;
        }

        public Builder markAdExposure() {
            action = "ad_exposure";
            return this;
        }

        public Builder markContentExposure() {
            action = "content_exposure";
            return this;
        }

        public Builder markAdClick() {
            action = "ad_click";
            return this;
        }

        public Builder markContentClick() {
            action = "content_click";
            return this;
        }

        /** Sends the event as a feed statistics event. */
        public void send(Context context) {
            BiEventBuilder event = BiEventBuilder.create()
                    .put("da_request_type", requestType)
                    .put("da_plat", platform)
                    .put("da_channel", channel)
                    .put("da_action", action)
                    .put("da_value", value);
            Log.d(TAG, "send: " + requestType + " " + platform + " " + channel + " " + action + " " + value);
            event.send(BI_EVENT);
        }

        /** Reports the event as a numbered statistics event: description, platform as id, channel as type. */
        public void report(Context context) {
            JSONObject params = new JSONObject();
            try {
                params.put("action", action);
                params.put("value", value);
            } catch (JSONException e) {
                Log.w(TAG, "report: " + description, e);
            }
            EventReporter.getInstance().start()
                    .setName(description)
                    .setId(platform)
                    .setType(channel)
                    .setParams(params.toString())
                    .build()
                    .send(context);
        }
    }
}
