package com.android.app.content.avds;

import java.util.Map;

/**
 * What the screen showing an ad hears from the ad layer: ad events (1000 request ... 1008
 * self-rendered exposure), the ad's dismissal, and the moment to remember the show time.
 */
public interface CallBackForAdAction {

    /**
     * @param dismissType 1 skipped or closed by the user, 2 the ad's own countdown ended
     */
    void onAdDismiss(int dismissType);

    void onHandle(int action, Map<String, Object> map);

    void onRemember();
}
