package com.android.app.content.avds.report;

import com.example.bytedancebi.BiEventBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects ad status records (platform, ad id, status 0 request ... 6 click, price) and sends the
 * collected ones as one BI event.
 */
public abstract class AdStatusReporter {

    private JSONArray pending = new JSONArray();

    /** Adds one record for the platform's ad. */
    public synchronized void report(String adPlat, String adId, int status, int price) {
        try {
            pending.put(new JSONObject()
                    .put("adPlat", adPlat)
                    .put("adId", adId)
                    .put("status", status)
                    .put("price", price)
                    .put("time", System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
    }

    /** Adds a record with only a status code (a mark such as the start of a round). */
    protected synchronized void addMark(int code) {
        try {
            pending.put(new JSONObject().put("status", code).put("time", System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
    }

    /** Sends the collected records as eventName, if there are any, and starts over. */
    protected void sendPending(String eventName) {
        JSONArray records;
        synchronized (this) {
            records = pending;
            pending = new JSONArray();
        }
        if (records.length() > 0) {
            BiEventBuilder.create().put("da_ad_records", records.toString()).send(eventName);
        }
    }

    /** Forgets the collected records without sending them. */
    protected synchronized void dropPending() {
        pending = new JSONArray();
    }
}
