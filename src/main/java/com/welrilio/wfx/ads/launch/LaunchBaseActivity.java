/*
 * An activity type in this package that takes all its behaviour from the shared BaseActivity
 * unchanged.
 */
package com.welrilio.wfx.ads.launch;

import com.galtenor.kxqp.ui.BaseActivity;

public class LaunchBaseActivity extends BaseActivity {

}
