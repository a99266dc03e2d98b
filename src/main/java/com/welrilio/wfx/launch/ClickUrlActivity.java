package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrilio.wfx.R;

/**
 * Opens the "click_url" of a message or payment step: web pages in an in-app WebView, other
 * schemes (weixin://, alipays://, ...) in the app that handles them. Extra "from" names the
 * caller.
 */
public class ClickUrlActivity extends Activity {

    private static final String TAG = "ClickUrlActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent != null ? intent.getStringExtra("click_url") : null;
        String from = intent != null ? intent.getStringExtra("from") : null;
        Log.d(TAG, "onCreate: from = " + from + ", url = " + url);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!isWebUrl(url)) {
            openOutside(url);
            finish();
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String next = request.getUrl().toString();
                if (isWebUrl(next)) {
                    return false;
                }
                openOutside(next);
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Hands a non-web link to the app that handles it; nothing happens when none does. */
    private void openOutside(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (view.resolveActivity(getPackageManager()) == null) {
            Log.w(TAG, "openOutside: no app for " + url);
            return;
        }
        try {
            startActivity(view);
        } catch (Exception e) {
            Log.w(TAG, "openOutside: " + url, e);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
