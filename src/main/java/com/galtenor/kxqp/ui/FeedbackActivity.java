/*
 * Adds nothing to BaseActivity; all its behaviour is inherited.
 */
package com.galtenor.kxqp.ui;

public class FeedbackActivity extends BaseActivity {
}
