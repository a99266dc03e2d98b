/*
 * Shows an ad detail page in a WebView that the user can swipe away. onCreate wraps the window's
 * content in a sliding pane, builds the WebView, loads the "detail_url" extra and starts the ad
 * controller. Tapped links open dialer, SMS or mail apps, or a new instance of this activity, and
 * other non-http schemes go to outside apps. Downloads are kept per URL in downloadTasks. The page
 * can call back through the "android" JavaScript bridge to check login, fetch an encrypted uid, or
 * open the ticket and login screens. adController.adManager is shared by the touch, download and
 * onStop handlers, which reset it or dismiss it and set it to null.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.galtenor.dualaid.util.enc.AES;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.ui.download.DownloadTask;
import com.galtenor.kxqp.ui.view.CustomSlidingPaneLayout;
import com.welrilio.wfx.app.UserManager;
import com.welrilio.wfx.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own sliding pane so that swiping the pane fully open closes the activity.
 */
public class CpuAdDetailActivity extends Activity implements SlidingPaneLayout.PanelSlideListener{
    private static final String TAG = "CpuAdDetailActivity";
    private Context context;
    private WebView webView;
    private FrameLayout webViewContainer;
    private ScrollView scrollView;
    private AdController adController;
    /**
     * Keyed by download URL, so a second download of the same URL reuses its task instead of
     * creating another.
     */
    public Map<String, DownloadTask> downloadTasks = new HashMap<>();
    /**
     * Holds the most recently created task; until the first download it is an empty task made with
     * the no-arg constructor.
     */
    public DownloadTask currentTask = new DownloadTask();
    /**
     * Set back to 0 each time a tapped link is handled.
     */
    private int clickCount = 0;
    /**
     * Created while the activity is constructed, so it is bound to the main looper; showRedPocket
     * receives it.
     */
    Handler handler = new Handler();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView so the decor view's root has already moved into the sliding
        // pane, and the inflated layout then lands inside that pane.
        setupSlidingPane();
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.wl0, null);
        setContentView(view);
        context = this;
        webViewContainer = findViewById(R.id.webViewContainer);
        // If WebView construction throws, webView stays null, and the failures that follow are
        // caught by the next try block.
        try {
            webView = new WebView(this);
            // Removes interfaces that some older platform WebViews register by default, so the
            // page only sees the "android" bridge added in loadDetailUrl.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webViewContainer.addView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scrollView = findViewById(R.id.scroll_preloading);
        // When the extra is missing or empty nothing is loaded, but the ad below is still
        // requested.
        String url = getIntent().getStringExtra("detail_url");
        adController = new AdController();

        try {
            if (!TextUtils.isEmpty(url)) loadDetailUrl(url);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the WebView still handle the touch; each touch cancels
                    // the ad countdown, hides the tip and restarts the timer, but only while an
                    // adManager exists.
                    if(adController.adManager != null) {
                        adController.adManager.cancelCountdown();
                        adController.adManager.hideTip();
                        adController.adManager.resetTimer();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!adController.loaded) {
            adController.loadAd(context, 1);
        }
    }

    /**
     * Builds a two-child pane: a full-size empty View sits underneath, and the window's original
     * root is inserted at index 1 as the sliding panel. Sliding the panel open reveals the empty
     * view and triggers onPanelOpened. If the private field "l" is not found, the exception is
     * printed and setup continues.
     */
    private void setupSlidingPane() {
        CustomSlidingPaneLayout slidingPaneLayout = new CustomSlidingPaneLayout(this);
        try {
            Field field = SlidingPaneLayout.class.getDeclaredField("l");
            field.setAccessible(true);
            field.set(slidingPaneLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        slidingPaneLayout.setPanelSlideListener(this);
        // A transparent fade colour keeps the underlay from being tinted while the panel slides.
        slidingPaneLayout.setSliderFadeColor(getResources().getColor(R.color.transparent));
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        slidingPaneLayout.addView(view);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.getChildAt(0);
        // Gives the moved root a solid background so it does not show through while it slides.
        rootView.setBackgroundColor(getResources().getColor(R.color.app_title_white));
        decorView.removeView(rootView);
        decorView.addView(slidingPaneLayout);
        slidingPaneLayout.addView(rootView, 1);
    }

    /**
     * Configures settings, clients and listeners first and loads the URL last, so every handler is
     * in place before the first navigation.
     */
    private void loadDetailUrl(String url) {
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(false);

        WebSettings settings = webView.getSettings();

        // Online, normal cache rules apply; offline, cached copies are used even when stale.
        if (NetworkUtil.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        // Adds the bridge only on API 18 and later, where the page can reach only methods marked
        // @JavascriptInterface.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new AndroidBridge(), "android");
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-empty hit-test extra means the navigation came from a tapped element.
                // Tapping "tel:123" opens the dialer, and tapping an https link opens a new
                // instance of this activity with that URL. Either way true is returned, so this
                // WebView does not load the tapped URL itself. Without a tap, non-http schemes go
                // to an outside app, while http(s) redirects fall through to the default and load
                // in place.
                if (webView != null && view != null && url != null) {
                    WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if(hitTestResult != null && !TextUtils.isEmpty(hitTestResult.getExtra())) {
                        CpuAdDetailActivity.this.clickCount++;
                        if (CpuAdDetailActivity.this.clickCount >= 1) {
                            clickCount = 0;
                            if(url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    CpuAdDetailActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "startActivity for self");
                                Intent intent = new Intent(CpuAdDetailActivity.this, CpuAdDetailActivity.class);
                                intent.putExtra("detail_url", url);
                                CpuAdDetailActivity.this.startActivity(intent);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        return true;

                    }
                    else if (!url.startsWith("http")) {
                        try {
                            // If no app handles the scheme, the exception is printed and the URL
                            // still counts as handled.
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            CpuAdDetailActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 10 percent or less the preloading view is shown, so 5 shows it and 50 hides
                // it.
                if (newProgress <= 10) {
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Any ad UI is dismissed before the download starts.
                if (adController.adManager != null) {
                    adController.adManager.dismiss(context);
                    adController.adManager = null;
                }
                if (downloadTasks.containsKey(url)) {
                    downloadTasks.get(url).start();
                } else {
                    currentTask = new DownloadTask(CpuAdDetailActivity.this);
                    currentTask.setUrl(url);
                    downloadTasks.put(url, currentTask);
                    currentTask.start();
                }
            }
        };
        webView.setDownloadListener(downloadListener);
        // The red pocket is shown unless the intent sets this extra to true; a missing extra reads
        // as false.
        boolean adNotShowRedpocket = getIntent().getBooleanExtra("ad_not_show_redpocket", false);
        Log.d(TAG, "adNotShowRedpocket = " + adNotShowRedpocket);
        if (!adNotShowRedpocket && adController != null){
            adController.showRedPocket(context, handler, 1);
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web history; only when there is none does the key reach
        // super, which leads to onBackPressed and the animated exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses and drops the ad whenever the activity stops; afterwards the touch and
        // download handlers skip the ad, since adManager is null.
        if (adController.adManager != null) {
            adController.adManager.dismiss(context);
            adController.adManager = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is torn down, and loading about:blank
        // stops page content before destroy. webView is then set to null, so onKeyDown no longer
        // uses it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webViewContainer.removeAllViews();

            webView.onPause();
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.freeMemory();

            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {

    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    /**
     * Plays no enter animation for the screen underneath, while this one slides out to the right.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }


    /**
     * Exposed to page script as "android"; WebView calls these methods on its own background
     * thread, not the UI thread. Navigation methods return "success" or "failed".
     */
    public class AndroidBridge {

        @JavascriptInterface
        public String toAndroidUI() {
            String state = "failed";
            Log.d(TAG, "toAndroidUI");
            try {
                boolean isLogin = UserManager.getInstance().isLoggedIn(context);
                if (!isLogin) {
                    return state;
                }

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(getPackageName(),
                        MyTicketActivity.class.getName()));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                state = "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return state;
        }

        @JavascriptInterface
        public String toLoginUI() {
            Log.d(TAG, "toLoginUI");
            String state = "failed";
            try {
                Intent loginIntent = new Intent();
                loginIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.user.LoginActivity"));
                startActivity(loginIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                state = "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return state;
        }

        @JavascriptInterface
        public String getUid() {
            Log.d(TAG, "getUid");
            String uidEncode = "";
            if (UserManager.getInstance().isLoggedIn(context)) {
                String uid = UserManager.getInstance().getUid(context);
                String encrypted = AES.encryptToBase64(uid);


                Log.d(TAG, "getUid = " + encrypted);
                try {
                    String encode = URLEncoder.encode(encrypted, "utf-8");
                    uidEncode = encode;
                    String decode = URLDecoder.decode(encode, "utf-8");
                    Log.d(TAG, "decode = " + decode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "encode = " + uidEncode);
            } else {
                Log.d(TAG, "no uid");
                return "";
            }
            return uidEncode;
        }

        @JavascriptInterface
        public String getLoginStatus() {
            Log.d(TAG, "getLoginStatus");
            boolean isLogin = UserManager.getInstance().isLoggedIn(context);
            return isLogin ? "true" : "false";
        }

        @JavascriptInterface
        public void backSelf() {
            Log.d(TAG, "backSelf");
            exitWithAnimation();
        }
    }
}
