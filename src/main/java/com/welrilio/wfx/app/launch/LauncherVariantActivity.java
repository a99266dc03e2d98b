package com.welrilio.wfx.app.launch;

/**
 * A second entry to the launcher flow (e.g. another launcher icon): it runs HelloActivity's flow
 * but does not close on the "action.finish.hello" broadcast.
 */
public class LauncherVariantActivity extends HelloActivity {
}
