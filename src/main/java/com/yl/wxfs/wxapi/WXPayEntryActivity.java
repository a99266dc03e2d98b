/*
 * Exposes the base WXPayEntryActivity under this package without adding any behavior.
 */
package com.yl.wxfs.wxapi;

public class WXPayEntryActivity extends com.android.app.wxapi.WXPayEntryActivity {

}
