/*
 * Declares an Activity subclass that adds no members or behavior of its own.
 */
package com.welrilio.wfx.recommend;

import android.app.Activity;

public class RecommendActivity extends Activity {
}
