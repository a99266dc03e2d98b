package com.galtenor.kxqp.sdk;

import android.content.Context;

/**
 * Statistics of an H5 feed channel's page: type 1 when the page is asked for, 2 when it has
 * fully loaded.
 */
public class ChannelStat {

    /** The request type of the feed's request statistics, as the native channels send them. */
    private static final int REQUEST_TYPE_STREAM = 123;

    private ChannelStat() {
    }

    public static void report(Context context, int type, int channelId) {
        StatManager.Builder builder = StatManager.getInstance().builder()
                .setRequestType(REQUEST_TYPE_STREAM)
                .setChannel(channelId);
        if (type == 2) {
            builder.markRequestSuccess();
        } else {
            builder.markRequest();
        }
        builder.send(context);
    }
}
