package com.android.app.content.avds.request;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the outcome of the latest ad rounds in memory: parallel round results by probe id, and
 * per request the candidates and the ad that won.
 */
public class AdRecordManager {

    private static final String TAG = "AdRecordManager";
    private static final int MAX_RECORDS = 20;
    private static final AdRecordManager INSTANCE = new AdRecordManager();

    private final Map<String, ParellelAdResultBean> results = newBoundedMap();
    private final Map<String, String> records = newBoundedMap();

    public static AdRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveResult(String probeId, ParellelAdResultBean result) {
        results.put(String.valueOf(probeId), result);
    }

    /**
     * @param sdkFlag true when the API side had timed out and the SDK side decided the round
     */
    public synchronized void record(Context context, String requestKey, ParallelAdBean best,
                                    List<ParallelAdBean> sdkAds, List<ParallelAdBean> apiAds, boolean sdkFlag) {
        String record = "best=" + best + ", sdk=" + (sdkAds == null ? 0 : sdkAds.size())
                + ", api=" + (apiAds == null ? 0 : apiAds.size()) + ", sdkFlag=" + sdkFlag;
        records.put(String.valueOf(requestKey), record);
        Log.d(TAG, "record: " + requestKey + ": " + record);
    }

    private static <V> Map<String, V> newBoundedMap() {
        return new LinkedHashMap<String, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > MAX_RECORDS;
            }
        };
    }
}
