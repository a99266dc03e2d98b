package com.example.bytedancebi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BiEventBuilderTest {
    @Test
    public void aSentEventReachesTheAnalyticsSdkWithItsParameters() {
        BiEventBuilder.create().put("da_view", "add_button").put("count", 2).send("da_click");

        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            seen |= item.msg.startsWith("onEventV3: da_click ")
                    && item.msg.contains("\"da_view\":\"add_button\"") && item.msg.contains("\"count\":2");
        }
        assertTrue(seen);
    }
}
