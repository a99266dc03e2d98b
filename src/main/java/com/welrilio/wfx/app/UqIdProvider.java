package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;

import com.welrilio.wfx.launch.SpHelper;

import java.util.UUID;

/**
 * The install's unique id (uqid): a random id made on first use and kept in "hello" beside the other statistics ids (statistics_cqid), where the push
 * start (PushSocketInitHelper) waits for it.
 */
public class UqIdProvider {

    private static final String FILE = "hello";
    private static final String KEY = "statistics_uqid";

    private static String cached;

    /** The stored uqid, made and saved on the first call. */
    public static synchronized String getUqID(Context context) {
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        String uqid = SpHelper.getString(context, FILE, KEY, "");
        if (TextUtils.isEmpty(uqid)) {
            uqid = UUID.randomUUID().toString().replace("-", "");
            SpHelper.putString(context, FILE, KEY, uqid);
        }
        cached = uqid;
        return uqid;
    }
}
