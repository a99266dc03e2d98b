/*
 * Declares a screen that adds no behaviour beyond BaseActivity.
 */
package com.galtenor.kxqp.stream;

import com.galtenor.kxqp.ui.BaseActivity;

public class JrttChannelActivity extends BaseActivity {
}
