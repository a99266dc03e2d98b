package com.welrilio.wfx.app;

import android.app.Activity;
import android.content.Intent;

/**
 * A variant's take-over of the launcher screen: when one is registered, the launcher hands it its
 * content view, the privacy dialog and the choice of the guide.
 */
public interface StartupProxy {

    void attachActivity(Activity activity);

    void initStart();

    /** Fills intent with the variant's guide screen; false leaves the choice to the launcher. */
    boolean startGuide(Intent intent);

    void onDestroy();

    void showPrivacyDialog();

    void setContentView();
}
