package com.galtenor.kxqp.util;

import android.content.Context;

import com.example.bytedancebi.BiEventBuilder;

/**
 * Reports the first-run guide in analytics.
 */
public class GuideTracker {

    private static final GuideTracker INSTANCE = new GuideTracker();

    private GuideTracker() {
    }

    public static GuideTracker getInstance() {
        return INSTANCE;
    }

    /** Called by the launcher when the guide has not been viewed yet on this install. */
    public void onGuideNotViewed(Context context) {
        BiEventBuilder.create().put("da_activity", "Launcher界面")
                .put("da_ui_event_name", "guideNotViewed")
                .send("da_ui_activity_event");
    }
}
