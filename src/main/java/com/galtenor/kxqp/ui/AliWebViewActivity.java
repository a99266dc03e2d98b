package com.galtenor.kxqp.ui;

import com.welrilio.wfx.infocenter.WebViewActivity2;

/**
 * The in-app web page under the name the kxqp pages start (and the "&lt;package&gt;.act.action.aliweb"
 * action): extras "click_url" and "from", shown by {@link WebViewActivity2}.
 */
public class AliWebViewActivity extends WebViewActivity2 {
}
