package com.welrilio.wfx.infocenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.app.BaseActivity2;

/**
 * Shows one web page of the app (customer service, deduction guide, app comment) in a WebView
 * under a title bar. Extras: "click_url" the page, "from" which entry opened it (logged).
 * Links of other schemes (tel:, weixin:, alipays: ...) go to the app that handles them.
 */
public class WebViewActivity2 extends BaseActivity2 {

    public static final String EXTRA_URL = "click_url";
    public static final String EXTRA_FROM = "from";

    private static final String TAG = "WebViewActivity2";

    private WebView webView;
    private TextView titleView;

    @Override
    public String getPageName() {
        return "网页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String from = getIntent().getStringExtra(EXTRA_FROM);
        Log.d(TAG, "onCreate: from=" + from + ", url=" + url);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return openOutside(link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    titleView.setText(title);
                }
            }
        });
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    /** True when {@code link} is not a web page and was handed to another app (or dropped). */
    private boolean openOutside(String link) {
        if (link == null || link.startsWith("http://") || link.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.d(TAG, "no app for " + link);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
