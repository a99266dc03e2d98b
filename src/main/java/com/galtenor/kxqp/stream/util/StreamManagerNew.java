package com.galtenor.kxqp.stream.util;

import android.content.Context;

import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.util.HashMap;

/**
 * Starts a channel of the news/ad feed: makes the {@link StreamAd} source for a feed platform and
 * asks it for the first page; the answers go to the given callback.
 */
public class StreamManagerNew {

    public void getStreamList(Context context, int plat, int channelId, NewsCallBackChild callback) {
        StreamAd streamAd = new StreamAd(plat, channelId, callback);
        callback.onGet(streamAd, plat);
        streamAd.loadInfo();
    }

    /** The same for a request described by a map holding "channelId" (lock-screen requests). */
    public void getStreamList(Context context, int plat, HashMap<String, Integer> params, NewsCallBackChild callback) {
        Integer channelId = params == null ? null : params.get("channelId");
        if (channelId == null) {
            callback.onError("no channelId");
            return;
        }
        getStreamList(context, plat, channelId, callback);
    }
}
