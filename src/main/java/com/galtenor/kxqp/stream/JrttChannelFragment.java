/*
 * Shows one channel of a news-and-ad feed, either as a list filled through StreamManagerNew when
 * no link argument is given or as a StreamWebView page when one is. Lifecycle callbacks set
 * isPrepared and isVisibleToUser, and lazyLoad calls initData once per instance when both are
 * true, lazyFlag is set and isFirstLoad is still true. In list mode the NewsCallBackChild
 * callbacks fill streamInfos and the adapter, and the footer view's text and click handler track
 * the load-more state. Scroll positions become on-screen visible heights that decide exposure
 * reports, and the time between becoming visible and onPause is reported as stay time through
 * StatManager.
 */
package com.galtenor.kxqp.stream;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.ScrollStateHolder;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.sdk.ChannelStat;
import com.galtenor.kxqp.sdk.StatManager;
import com.galtenor.kxqp.stream.adapter.StreamInfoAdapter;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.stream.util.StreamManagerNew;
import com.galtenor.kxqp.swipe.SwipeUtil;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.ui.CpuAdDetailActivity;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.kxqp.ui.manager.AdManager;
import com.galtenor.kxqp.ui.ConfigUtil;
import com.welrilio.wfx.app.launch.ScreenUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.widget.StreamAdListView;
import com.galtenor.kxqp.widget.StreamWebView;
import com.galtenor.kxqp.widget.Cancelable;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class JrttChannelFragment extends Fragment {
    private Context context;
    private StreamWebView webView;
    private View rootView;
    private LinearLayout noNetLayout;
    private ImageView lightImage;
    private ObjectAnimator loadingAnimator;
    private RelativeLayout loadingLayout;
    private FrameLayout webContainer;
    public AdManager adHelper = new AdManager();
    private MainScrollView scrollParent;
    private int screenHeight;
    private int listViewScreenY;
    /**
     * True from onResume until onPause, and also set early for position 0 in onActivityCreated; it
     * gates both lazyLoad and the start of stay-time timing.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set only in onActivityCreated, so lazyLoad cannot reach initData before the root view
     * exists.
     */
    private boolean isPrepared;
    /**
     * Cleared right after the first initData, so the channel's data is requested once per fragment
     * instance; stay-time flags are only updated once it is false.
     */
    private boolean isFirstLoad = true;
    /**
     * Lets the progress-100 ChannelStat report run once per view; onDestroyView resets it so a
     * recreated view can report again.
     */
    private boolean mIsLoadSuccess = false;
    private int channelPosition;
    private BroadcastReceiver visibleReceiver;
    /**
     * Static, so it is shared by every instance; this class only ever sets it to true, in
     * onCreate, and lazyLoad and the hidden-state checks require it.
     */
    public static boolean lazyFlag = false;
    private int urlClickCount = 0;
    private View loadMoreView;
    private StreamAdListView adListView;
    private TextView loadMoreText;
    private ImageView loadMoreIcon;
    /**
     * Zero means no visible interval is being timed; reportStayTime clears it after sending.
     */
    private long visibleStartTime = 0L;
    /**
     * reportStayTime sends nothing unless this is true, so a stay time is only reported for an
     * interval marked visible by checkVisibleAndLoad.
     */
    private boolean isVisibleBefore;
    private boolean receiverRegistered;
    /**
     * Only set to false here (in onCreate); when true, scroll exposure and stay-time start also
     * need isVisibleToUser and lazyFlag.
     */
    private boolean wasHidden;
    private ArrayList<StreamInfoBean> streamInfos = new ArrayList<>();
    private StreamInfoAdapter adapter;
    /**
     * Counts load-more requests made while the list holds fewer than 6 items; loadMore reports
     * failure once it exceeds 3 and resets it once the list reaches 6.
     */
    int loadMoreCount = 0;
    /**
     * Holds firstVisibleItem + visibleItemCount from the last onScroll; equal to lastFirstVisible
     * means the end of the list is on screen.
     */
    int lastVisibleIndex = -1;
    /**
     * Despite the name it stores totalItemCount; both start at -1, so they are equal until the
     * first onScroll call.
     */
    int lastFirstVisible = -1;
    /**
     * Set while a request is in flight; footer clicks and loadMore return early while it is true,
     * and every load result or failure path clears it.
     */
    boolean isLoading = false;
    /**
     * Once any load-more has run, the no-ad error no longer swaps the list for a placeholder
     * adapter.
     */
    private boolean hasUseLoadMore;
    /**
     * Throttles loadMore: calls less than 1000 ms after the previous accepted call do nothing.
     */
    private long lastLoadMoreTime;
    /**
     * Adapter positions already counted as exposed; contains works on boxed Integer equality, and
     * the list is cleared whenever onGetNews installs a fresh list, so each position reports once
     * per list.
     */
    private final ArrayList<Integer> exposedPositions = new ArrayList();
    /**
     * Read from preferences as streamAdBigImg and compared with Random.nextInt(10), so a value of
     * 3 gives roughly a 3-in-10 chance per eligible ad; missing or 0 disables big pictures.
     */
    private int bigImageRate = 0;
    /**
     * Only gates log lines; the StatManager calls run either way.
     */
    private boolean statisticEnabled = true;
    private final int fixedType = 1;
    private String link;
    private int channelId;
    private int resourceId;
    /**
     * "API" for the list path, "H5" for the web path, chosen in initData by whether link is empty.
     */
    private String loadMode;
    /**
     * Set when the first list arrives or when the error callback runs; loadMore and the footer
     * retry need it to be non-null.
     */
    private StreamAd streamAd;
    /**
     * Created with the no-argument constructor, so it posts to the thread that built the fragment;
     * onDestroy drops everything still queued on it.
     */
    Handler handler = new Handler();
    private Cancelable pendingTask;
    private int titleBarY = 0;
    private int platform;
    private boolean isCreated;
    /**
     * Lets the first non-tap navigation load inside the WebView; later ones are opened outside it.
     */
    private boolean isFirstUrlLoad = true;
    private boolean isLockScreen;
    /**
     * Platform value used in most stat reports; lock-screen instances add 100, e.g. plat 2 becomes
     * 102.
     */
    private int statPlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires an arguments bundle: every getArguments() call below dereferences it directly.
        super.onCreate(savedInstanceState);
        Log.d("JrttChannelFragment", "onCreate = " + savedInstanceState);
        isCreated = true;
        // Enables lazy loading for every instance as soon as any of the three feature switches is
        // on.
        if (SwipeUtil.isSwipeEnabled() || ConfigUtil.isStreamEnabled() || ConfigUtil.isNewsEnabled()) {
            lazyFlag = true;
        }
        channelPosition = getArguments().getInt("position");
        link = getArguments().getString("link");
        channelId = getArguments().getInt("id");
        resourceId = getArguments().getInt("resource");
        platform = getArguments().getInt("plat");
        isLockScreen = getArguments().getBoolean("is_lock_screen");
        statPlatform = platform;
        // Keeps lock-screen statistics apart from normal ones by offsetting the platform by 100.
        if (isLockScreen){
            statPlatform = platform + 100;
        }
        Log.d("JrttChannelFragment", "onCreate: mIsLockScreen="+isLockScreen);
        context = getActivity();
        // Reads a JSON config string from preferences; an empty string skips parsing, and optInt
        // yields 0 for absent keys, which leaves big pictures off.
        String jrttNews = SpM.getString(context, "jrttStream", "jrttNewsAndChannels", "");
        if (!TextUtils.isEmpty(jrttNews)){
            try {
                JSONObject jb = new JSONObject(jrttNews);
                bigImageRate = jb.optInt("streamAdBigImg");
                int backTime = jb.optInt("backTime");
                // Copies backTime into preferences under its own key so other readers of the
                // "jrttStream" store can see it.
                SpM.putInt(context, "jrttStream", "stream_ad_intercept_back_key", backTime);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Screen height is the lower bound used to clip item visibility in the exposure checks.
        screenHeight = ScreenUtil.getScreenHeight(context);
        wasHidden = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("JrttChannelFragment", "onGreateView = " + savedInstanceState);
        // Views are inflated once and reused when the fragment's view is recreated; onDestroyView
        // detaches rootView so it can be returned again here.
        if (rootView == null) {
            // Inflated with a null parent, so layout params from the container are not applied;
            // the framework attaches the returned view itself.
            rootView = LayoutInflater.from(context).inflate(R.layout.nv0, null);
        }
        if (loadingLayout == null) {
            loadingLayout = rootView.findViewById(R.id.rl_loading);
        }
        if (lightImage == null) {
            lightImage = rootView.findViewById(R.id.iv_stream_light);
        }
        if (noNetLayout == null) {
            noNetLayout = rootView.findViewById(R.id.ll_no_net);
        }
        return rootView;
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            if (lightImage != null) {
                // Slides the light image between 1/5 and 4/5 of the screen width using integer
                // division, e.g. width 1080 gives 216 to 864.
                loadingAnimator = ObjectAnimator.ofFloat(lightImage, "translationX", new float[]{
                        ScreenUtil.getScreenWidth(context) / 5,
                        ScreenUtil.getScreenWidth(context) / 5 * 4});
                loadingAnimator.setDuration(600);
                // With 600 ms per pass and 1000 repeats it runs for about ten minutes unless
                // hideLoading cancels it first.
                loadingAnimator.setRepeatCount(1000);
                loadingAnimator.start();
            }
        }
    }

    private void hideLoading() {
        if (loadingAnimator != null){
            // Listeners are removed before cancel so no end callback runs on cancellation.
            loadingAnimator.removeAllListeners();
            if (loadingAnimator.isRunning()){
                loadingAnimator.cancel();
            }
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when the list is under 6 items, whether or not a request was made; all
     * other paths return false.
     */
    private boolean loadMore() {
        Log.d("JrttChannelFragment", "handleLoadMoreStreamInfo isLoading = " + isLoading);
        // Needs a StreamAd from a previous result and no request already in flight.
        if (streamAd != null && !isLoading){
            long diff = Math.abs(System.currentTimeMillis() - lastLoadMoreTime);
            if (diff > 1000) {
                lastLoadMoreTime = System.currentTimeMillis();
                hasUseLoadMore = true;
                // Short lists retry up to four times: loadMoreCount goes 0→1→2→3→4 across four
                // requests, and the fifth call sees 4 > 3 and shows the failure footer.
                if (streamInfos.size() < 6){
                    if (loadMoreCount <= 3){
                        isLoading = true;
                        loadMoreCount ++;
                        streamAd.loadMoreInfo();
                        showLoadMoreView();
                    } else {
                        showLoadFailed();
                    }
                    return true;
                } else {
                    // A list of 6 or more resets the retry budget, and loading stops at 500 items
                    // with the no-more footer.
                    loadMoreCount = 0;
                    if (streamInfos.size() <= 500){
                        showLoadMoreView();
                        isLoading = true;
                        streamAd.loadMoreInfo();
                    } else {
                        showNoMoreToLoad();
                    }
                }
            }
        }
        return false;
    }

    private void showClickToLoadMore() {
        // Clears isLoading so the tap handler below can start a new request.
        isLoading = false;
        Log.d("JrttChannelFragment", "showCanClickToLoadMore "+adListView+", mLoadMoreView = "+loadMoreView);
        if (adListView != null){
            // Footer count and visibility are only logged here; nothing depends on them.
            int footerViewsCount = adListView.getFooterViewsCount();
            Log.d("JrttChannelFragment", "footerViewsCount = "+footerViewsCount+", visible = "+(adListView.getVisibility() == View.VISIBLE));
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreText.setText(R.string.stream_click_to_load_more);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while a request is in flight so repeated taps cannot issue
                    // overlapping loadMoreInfo calls.
                    if (isLoading){
                        return;
                    }
                    showLoadMoreView();
                    isLoading = true;
                    if (streamAd != null){
                        streamAd.loadMoreInfo();
                    } else {
                        showLoadFailed();
                    }
                }
            });
        }
    }

    private void showLoadFailed() {
        // -1 selects the generic load-failed text in showLoadMoreFailed.
        showLoadMoreFailed(-1);
    }

    private void showLoadMoreFailed(int errorCode) {
        Log.d("JrttChannelFragment", "showLoadMoreFailed " + errorCode);
        // Clears isLoading before the footer is updated, so the retry handler can fire.
        isLoading = false;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            // Code 0 is the no-ad case from the error callback: it gets a colored background and
            // the no-ad text; any other code shows the load-failed text.
            if (errorCode == 0){
                loadMoreText.setBackgroundColor(context.getResources().getColor(R.color.stream_ad_title));
                loadMoreText.setText(R.string.stream_no_ad);
            } else {
                loadMoreText.setText(R.string.stream_load_failed);
            }
            // Tapping the failure footer retries the same way as the tap-to-load footer, falling
            // back to the failure state when there is still no StreamAd.
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("JrttChannelFragment", "isLoading = " + isLoading + ", mStreamAd = " + streamAd);
                    if (isLoading) {
                        return;
                    }
                    showLoadMoreView();
                    isLoading = true;
                    if (streamAd != null) {
                        streamAd.loadMoreInfo();
                    } else {
                        showLoadFailed();
                    }
                }
            });
        }
    }

    private void showNoMoreToLoad() {
        Log.d("JrttChannelFragment", "showCanNotLoadMore");
        if (loadMoreView != null) {
            // Unlike the other footer states, this one sets no click listener, so it keeps
            // whichever listener was set before.
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreText.setText(R.string.stream_no_other_info);
        }
    }

    /**
     * 隐藏加载更多view
     */
    private void hideLoadMoreView() {
        Log.d("JrttChannelFragment", "hideLoadMoreView");
        if (loadMoreView != null) {
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);
        }
    }

    private void showLoadMoreView() {
        Log.d("JrttChannelFragment", "ShowLoadMoreView");
        // All footer helpers require initListView to have created loadMoreView; before that they
        // do nothing.
        if (loadMoreView != null) {
            if (streamInfos != null) {
                Log.d("JrttChannelFragment", "size = " + streamInfos.size());
            }
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreIcon.setImageResource(R.drawable.qh8);
            loadMoreIcon.setVisibility(View.VISIBLE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreText.setText(R.string.stream_loading);
            // clearAnimation before startAnimation keeps a repeated call from stacking animations
            // on the icon.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.progress_animator);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.startAnimation(anim);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("JrttChannelFragment", "onActivityCreated " + savedInstanceState+", "+channelPosition);
        isPrepared = true;
        // The first channel counts as visible as soon as it is prepared, so it can load without
        // waiting for onResume.
        if (channelPosition == 0){
            isVisibleToUser = true;
        }
        lazyLoad();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null){
            // Rebinds existing list data when the fragment comes back.
            adapter.refresh();
        }
        isVisibleToUser = true;
        // The network check runs on a worker thread and the result is applied on the main thread,
        // so the layout is touched only from the main thread.
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                boolean b = NetworkUtil.isNetworkConnected(context);
                Log.d("JrttChannelFragment", "onResume " + b);
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // noNetLayout comes from onCreateView, so this assumes the view was
                        // created before onResume.
                        if (!b) {
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noNetLayout.setVisibility(View.GONE);
                            Log.d("JrttChannelFragment", "onResume , plat = " + platform+", channel = "+channelId+", "+this);
                            checkVisibleAndLoad();
                        }
                    }
                });
            }
        });
    }

    public  void checkVisibleAndLoad(){
        Log.d("JrttChannelFragment", "checkVisibleAndLoad = "+ isVisibleToUser+", plat = "+platform+", channel = "+channelId);
        //进行加载
        if (isVisibleToUser){
            // lazyLoad may run initData here, which clears isFirstLoad before the stay-time check
            // below.
            lazyLoad();
        }
        // Reduces to isVisibleToUser && (!wasHidden || lazyFlag); e.g. visible, hidden and
        // lazyFlag off gives false and ends the current interval.
        boolean isCanStat = (wasHidden && isVisibleToUser && lazyFlag) || (!wasHidden && isVisibleToUser);
        Log.d("JrttChannelFragment", "checkVisibleAndLoad: stayStart = "+isCanStat+" startTime = "+visibleStartTime);
        if (isCanStat){
            // The start time is kept if already set, so repeated calls during one visible interval
            // do not restart the timer.
            if (visibleStartTime == 0L){
                visibleStartTime = System.currentTimeMillis();
            }
            if (!isFirstLoad){
                isVisibleBefore = true;
            }
        } else {//设置状态为不可见
            // Before the first load there is no interval to close, so nothing is reported.
            if (!isFirstLoad){
                reportStayTime();
                isVisibleBefore = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("JrttChannelFragment", "onPause , plat = " + platform+", channel = "+channelId);
        // Reports before clearing isVisibleToUser so the interval that is ending is sent.
        reportStayTime();
        isVisibleToUser = false;
    }

    private void reportStayTime() {
        if (visibleStartTime > 0L && isVisibleBefore) {
            // Example: start 10,000 ms and now 13,500 ms gives a reported value of 3500; a zero
            // result is not sent and the start time is kept.
            long stayTime = System.currentTimeMillis() - visibleStartTime;
            Log.d("JrttChannelFragment", "stayTime = " + stayTime + ", plat = " + platform+", channel = "+channelId+", isFist = "+isFirstLoad+", isPreVisible = "+isVisibleBefore);
            if (stayTime > 0L) {
                StatManager.getInstance().builder().setRequestType(124).setPlatform(statPlatform).setChannel(channelId).setValue(stayTime + "").send(context);
                visibleStartTime = 0L;
            }
        }
    }

    private void lazyLoad() {
        Log.d("JrttChannelFragment", "lazyLoad: isPrepared="+isPrepared + ","+isVisibleToUser + ", "+isFirstLoad+", " + lazyFlag);
        // All four conditions must hold, and isFirstLoad is cleared right after, so initData runs
        // at most once per instance.
        if (isPrepared && isVisibleToUser && lazyFlag && isFirstLoad) {
            initData();
            isFirstLoad = false;
        }
    }

    private void initData() {
        // Checked again synchronously because lazyLoad can be reached from onActivityCreated,
        // before onResume's worker-thread check.
        boolean isNetConnected = NetworkUtil.isNetworkConnected(context);
        Log.d("JrttChannelFragment", "initData " + isNetConnected + ", " + link);
        if (!isNetConnected) {
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            // An empty or null link selects the native list path; anything else is loaded as a web
            // page.
            if (TextUtils.isEmpty(link)) {
                loadMode = "API";
                loadStreamAd();
            } else {
                loadMode = "H5";
                if (webContainer == null) {
                    webContainer = rootView.findViewById(R.id.webViewContainer);
                }
                try {
                    webContainer.setVisibility(View.VISIBLE);
                    webView = new StreamWebView(context);
                    // Inside JrttContentActivity the web view is made non-touchable.
                    if (getActivity() instanceof JrttContentActivity){
                        webView.touchEnabled = false;
                    }
                    // Publishes scroll position to the static ScrollStateHolder: 1 at the page
                    // end, 0 at the top, -1 while in between, keeping the previous value in
                    // lastScrollState.
                    webView.setOnScrollChangeListener(new StreamWebView.ScrollChangeListener() {
                        @Override
                        public void onPageEnd(int l, int t, int oldl, int oldt) {
                            Log.d("JrttChannelFragment", "onPageEnd");
                            ScrollStateHolder.lastScrollState = ScrollStateHolder.scrollState;
                            ScrollStateHolder.scrollState = 1;
                        }

                        @Override
                        public void onPageTop(int l, int t, int oldl, int oldt) {
                            Log.d("JrttChannelFragment", "onPageTop");
                            ScrollStateHolder.lastScrollState = ScrollStateHolder.scrollState;
                            ScrollStateHolder.scrollState = 0;
                        }

                        @Override
                        public void onScrolled(int l, int t, int oldl, int oldt) {
                            Log.d("JrttChannelFragment", "onScrollChanged");
                            ScrollStateHolder.lastScrollState = ScrollStateHolder.scrollState;
                            ScrollStateHolder.scrollState = -1;
                        }
                    });
                    webContainer.addView(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("JrttChannelFragment", "exception = " + e.getMessage());
                }
                try {
                    initWebView(link);
                    // Reported once per initData call, after the page load has been started.
                    ChannelStat.report(context, 1, channelId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    NewsCallBackChild newsCallback;
    /**
     * 加载信息流
     */
    private void loadStreamAd() {
        Log.d("JrttChannelFragment", "loadStreamAd: ");
        // Creates the list view and footer before the scroll listener and callbacks use them.
        initListView();
        lastVisibleIndex = -1;
        lastFirstVisible = -1;
        // Resets scroll tracking and drops old data and adapter so a reload starts from an empty
        // list.
        if (streamInfos != null){
            streamInfos.clear();
        }
        if (adapter != null){
            adapter = null;
        }
        if (adListView != null){
            adListView.setTitleBarY(titleBarY);
            // The scroll listener is built once and reused if loadStreamAd runs again.
            if (scrollListener == null) {
                scrollListener = new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Loads more only when the scroll comes to rest with the end of the list
                        // in view.
                        if (lastVisibleIndex == lastFirstVisible){
                            if (scrollState == SCROLL_STATE_IDLE){
                                loadMore();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Tells listViewCallback whether the list is scrolled to its very top,
                        // i.e. the first child's top is 0.
                        if (firstVisibleItem == 0 && listViewCallback != null) {
                            View firstView = adListView.getChildAt(0);
                            if (firstView != null) {
                                int top = firstView.getTop();
                                listViewCallback.onTopStateChanged(top == 0);
                            }
                        }
                        // While hidden, scrolling is ignored for tracking and exposure unless the
                        // fragment is visible and lazyFlag is set.
                        if (wasHidden && (!isVisibleToUser || !lazyFlag)) {
                            return;
                        }
                        // firstVisibleItem:当前第一个可见的item位置；
                        // visibleItemCount：当前能看见的item个数（有些item虽然只有一点点能看见，也会被算进来）
                        // totalItemCount：总共item个数
                        lastVisibleIndex = firstVisibleItem + visibleItemCount;
                        lastFirstVisible = totalItemCount;
                        int height = 0;
                        int childHeight = 0;
                        // For each visible child, its top and bottom are mapped to screen
                        // coordinates and clipped against the list top and the screen bottom to
                        // get its visible height.
                        for (int i = 0; i < visibleItemCount; i++){
                            int position = firstVisibleItem + i;
                            if (adListView != null) {
                                int[] positions = new int[2];
                                adListView.getLocationOnScreen(positions);
                                listViewScreenY = positions[1];
                                View view2 = adListView.getChildAt(i);
                                childHeight = view2.getHeight();
                                int top = view2.getTop();
                                int bottom = view2.getBottom();
                                int realTop = top + listViewScreenY;
                                int realBottom = bottom + listViewScreenY;
                                // Example: screen 1920, list at y 200, child from 1700 to 2000
                                // maps to 1900–2200 and gets height 20; with child height 300 that
                                // is below 150 and not exposed.
                                if (realBottom > screenHeight && realTop < screenHeight){
                                    height = screenHeight - realTop;
                                } else if (realTop < listViewScreenY && realBottom > listViewScreenY) {
                                    height = realBottom - listViewScreenY;
                                } else if (realBottom > screenHeight || realTop < listViewScreenY) {
                                    height = 0;
                                } else {
                                    height = childHeight;
                                }
                                // A child counts as exposed when at least half is visible, or a
                                // third when the StreamAd platform is 1; integer division rounds
                                // the threshold down.
                                boolean isExposure = (height >= (childHeight / 2));
                                if (streamAd != null && streamAd.plat == 1){
                                    isExposure = (height >= (childHeight / 3));
                                }
                                if (height > 0 && isExposure && streamAd != null){
                                    // Each position reports once per list, and placeholder rows
                                    // tagged "tempView" and the footer never report.
                                    if (!exposedPositions.contains(position) && !"tempView".equals(view2.getTag(R.id.tempFlag)) && !view2.equals(loadMoreView)) {
                                        exposedPositions.add(position);
                                        if (streamAd != null && streamAd.plat  == 1) {
                                            streamAd.expouseView(view2, position);
                                        }
                                        if (newsCallback != null){
                                            // Passes the view on to newsCallback, whose onExposure
                                            // rechecks visibility and sends the stat, immediately
                                            // or after a delay depending on platform.
                                            newsCallback.onExposure(streamAd.isAd(position), view2, position);
                                        }
                                    }
                                }
                            }
                        }
                        // Ensures the list view exists before it is dereferenced below.
                        initListView();
                        if (lastVisibleIndex == totalItemCount){
                            View lastView = adListView.getChildAt(adListView.getChildCount() - 1);
                            if (lastView != null) {
                                int bottom = lastView.getBottom();
                                int height1 = adListView.getHeight();
                                // The last child's bottom equal to the list height means the list
                                // is scrolled fully down, which triggers loadMore without waiting
                                // for the scroll to stop.
                                if (bottom == height1){
                                    loadMore();
                                }
                            }
                        }
                    }
                };
            }
            adListView.setOnScrollListener(scrollListener);
        }
        StreamManagerNew mStreamManagerNew = new StreamManagerNew();
        // The loading overlay stays until a non-empty list arrives or the no-ad error hides it.
        showLoading();
        newsCallback = new NewsCallBackChild() {
            @Override
            public void onGetNews(List<?> list, StreamAd streamad) {
                Log.d("JrttChannelFragment", "onGetNews list = "+(list != null ? String.valueOf(list.size()) : "null") +", mLv_info = "+adListView+", streamAd = "+streamad);
                // Every result or error cancels any pending task first, so it cannot act on a
                // finished request.
                cancelPendingTask();
                // Empty or null lists and a missing StreamAd are ignored, which leaves the loading
                // overlay in place.
                if (list != null && list.size() != 0 && streamad != null) {
                    hideLoading();
                    initListView();
                    if (adListView != null) {
                        adListView.setVisibility(View.VISIBLE);
                    }
                    Log.d("JrttChannelFragment","list size = "+list.size());
                    // A new list object replaces the one cleared in loadStreamAd, and the adapter
                    // is built on it so later appends in onLoadMore reach the adapter through
                    // setData.
                    streamInfos = new ArrayList<>();
                    randomizeBigPic((List) list);
                    streamInfos.addAll((List) list);
                    adapter = new StreamInfoAdapter(context, streamInfos, streamad);
                    initListView();
                    adListView.setVisibility(View.VISIBLE);
                    // Exposure tracking restarts for the new list because positions now refer to
                    // different items.
                    exposedPositions.clear();
                    adListView.setAdapter(adapter);
                    // A first page under 6 items offers tap-to-load instead of waiting for the
                    // user to scroll to the end.
                    if (streamInfos.size() < 6){
                        showClickToLoadMore();
                    }
                    // Stored after the adapter is set; from now on loadMore and the footer can
                    // request more.
                    streamAd = streamad;
                    reportAdStatistic((List) list);
                }
            }

            @Override
            public void onError(String msg) {
                // This overload only cancels the pending task; loading state and footer are left
                // as they are.
                cancelPendingTask();
            }

            @Override
            public void onClick(StreamAd ad, int position) {
            }

            @Override
            public void onGet(StreamAd ad, int plat) {
            }

            @Override
            public void onGetSuccess(StreamAd ad, int plat) {
            }

            @Override
            public void onFailAndUseCache(StreamAd streamAD) {
            }

            @Override
            public void onError(StreamAd streamAD, String msg) {//请求失败 或者没有请求到广告
                // Posted through handler so the view and state changes run on the handler's thread
                // rather than the caller's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        streamAd = streamAD;
                        isLoading = false;
                        cancelPendingTask();
                        // "1" means no ad was returned: it reports no data, hides the overlay and,
                        // if load-more was never used, shows a single placeholder row before
                        // showing the no-ad footer.
                        if (TextUtils.equals(msg, "1")){//没有请求到广告
                            Log.d("JrttChannelFragment", "no ad");
                            if (statisticEnabled) {
                                Log.d("JrttChannelFragment", " StreamAdStatistic onError hasUseLoadMore = " + hasUseLoadMore + ", mStreamAD = " + streamAD);
                            }
                            StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markNoData().send(context);
                            hideLoading();
                            if (!hasUseLoadMore){
                                StreamInfoBean bean = new StreamInfoBean();
                                bean.setTemp(true);
                                ArrayList<StreamInfoBean> list = new ArrayList<>();
                                list.add(bean);
                                StreamInfoAdapter temp = new StreamInfoAdapter(context, list, streamAD);
                                if (adListView != null){
                                    adListView.setVisibility(View.VISIBLE);
                                    adListView.setAdapter(temp);
                                }
                            }
                            showLoadMoreFailed(0);
                        } else if (TextUtils.equals(msg, "2")){//请求失败
                            StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markRequestError().send(context);
                            Log.d("JrttChannelFragment", "error exception");
                        } else {
                            Log.d("JrttChannelFragment", "other exception "+msg);
                        }
                    }
                });
            }

            @Override
            public void onLoadMore(List<?> list) {
                // Cleared before the empty check, so an empty page still allows another request.
                isLoading = false;
                if (list != null && list.size() != 0){
                    Log.d("JrttChannelFragment", "on Load More list size = "+list.size());
                    if (streamInfos != null) {
                        randomizeBigPic((List) list);
                        streamInfos.addAll((List) list);
                        // Over 6 items hides the footer, since the end-of-scroll path takes over;
                        // 6 or fewer show tap-to-load, e.g. 4 existing + 3 new = 7 hides it.
                        if (streamInfos.size() > 6){
                            hideLoadMoreView();
                        } else {
                            showClickToLoadMore();
                        }
                        Log.d("JrttChannelFragment","mStreamInfoBeenList size = "+ streamInfos.size());
                        if (adapter != null){
                            adapter.setData(streamInfos);
                        } else {
                            // Falls back to creating the adapter if none exists yet, using the
                            // stored StreamAd.
                            adapter = new StreamInfoAdapter(context, streamInfos, streamAd);
                            adListView.setAdapter(adapter);
                        }
                    }
                    reportAdStatistic((List) list);
                }
            }

            @Override
            public void onLoadMoreFailed() {
                if (statisticEnabled) {
                    Log.d("JrttChannelFragment", "StreamAdStatisticonLoadMoreFailed");
                }
                isLoading = false;
                StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markNoData().send(context);
                // The failure footer appears 1500 ms later, and onDestroy removes the queued
                // runnable if the fragment goes first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoadFailed();
                    }
                }, 1500);
            }

            @Override
            public void onExposure(boolean isAd, View childView, int postion) {
                // Platform 2 rechecks visibility one second later, so the view must still be on
                // screen then; platforms 1 and 3 check at once, and other platforms send nothing.
                if (streamAd != null && streamAd.plat == 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkViewExposure(childView, postion, isAd);
                        }
                    },1000);
                } else if (streamAd != null && (streamAd.plat == 1 || streamAd.plat == 3)) {
                    checkViewExposure(childView, postion, isAd);
                }
            }

            @Override
            public void onExposure(boolean isAd) {
                reportExposure(isAd);
            }

            @Override
            public void onClick(boolean isAd) {
                if (statisticEnabled) {
                    Log.d("JrttChannelFragment", "StreamAdStatistic onClick = " + isAd + " ,mIsLockScreen=" + isLockScreen);
                }
                if (isLockScreen) {
                    // Lock-screen clicks send an extra report with a fixed platform and channel
                    // before the normal click stat.
                    StatManager.getInstance().builder().setDescription("\u70ed\u70b9\u65b0\u95fb\u7684\u5c55\u793a").setPlatform(91000).setChannel(5).markRequest().report(context);
                }
                if (isAd) {
                    StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markAdClick().send(context);
                } else {
                    StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markContentClick().send(context);
                }
            }

            @Override
            public void onUseCache(StreamAd ad, int plat) {
            }

            // The channelId parameter shadows the field here, so the reported channel is the one
            // passed by the caller.
            @Override
            public void onStreamRequest(int plat, int channelId) {
                if (statisticEnabled) {
                    Log.d("JrttChannelFragment", "StreamAdStatistic stream request "+plat+" : "+channelId);
                }
                  // Applies the same +100 lock-screen offset that statPlatform uses.
                  if (isLockScreen){
                        plat=100+plat;
                    }
                StatManager.getInstance().builder().setRequestType(123).setPlatform(plat).setChannel(channelId).markRequest().send(context);
            }

            @Override
            public void onErrorCode(String adCode) {//(错误码)广告请求失败返回给上报
                if (statisticEnabled) {
                    Log.d("JrttChannelFragment", "StreamAdStatistic onErrorCode = " + adCode);
                }
                StatManager.getInstance().builder().setRequestType(128).setPlatform(statPlatform).setChannel(channelId).setValue(adCode).send(context);
            }
        };
        // Lock-screen requests pass the channel in a map with request_type 1; other requests pass
        // the channel id directly.
        if (isLockScreen){
            HashMap<String, Integer> cs = new HashMap<>();
            cs.put("channelId", channelId);
            cs.put("request_type", 1);
            mStreamManagerNew.getStreamList(context, platform, cs, newsCallback);
        } else {
            mStreamManagerNew.getStreamList(context, platform, channelId, newsCallback);
        }
    }

    /**
     * Needs adListView to exist; only a null child view is checked.
     */
    private void checkViewExposure(final View childView, int postion, boolean isAd) {
        if (childView == null){
            return;
        }
        int[] positions = new int[2];
        adListView.getLocationOnScreen(positions);
        listViewScreenY = positions[1];
        int childHeight = childView.getHeight();
        int top = childView.getTop();
        int bottom = childView.getBottom();
        // Starts at 0, so a view wholly outside the list area or below the screen keeps 0 and is
        // not reported.
        int height = 0;
        int realTop = top + listViewScreenY;
        int realBottom = bottom + listViewScreenY;
        if (realBottom > screenHeight && realTop < screenHeight){
            height = screenHeight - realTop;
        } else if (realTop < listViewScreenY && realBottom > listViewScreenY) {
            height = realBottom - listViewScreenY;
        } else if (realBottom <= screenHeight && realTop >= listViewScreenY) {
            height = childHeight;
        }
        // Uses a one-third threshold, e.g. a 300-pixel view needs at least 100 visible pixels.
        boolean isExposure = (height >= (childHeight / 3));
        if (streamAd != null && streamAd.plat == 1){
            isExposure = (height >= (childHeight / 3));
        }
        Log.d("JrttChannelFragment", "custom view postion " + postion + ", effective = " + isExposure + ", visiableHeight = " + height + ", height = " + childHeight);
        if (isExposure && height > 0){
            reportExposure(isAd);
        }
    }

    private void reportExposure(boolean isAd) {
        if (statisticEnabled) {
            Log.d("JrttChannelFragment", "StreamAdStatistic onExposure = " + isAd + ", plat = " + platform);
        }
        if (isAd) {
            StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markAdExposure().send(context);
        } else {
            StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markContentExposure().send(context);
        }
    }

    /**
     * 随机产生大图，列表第一项不能出大图，比例大于0才参与
     */
    private void randomizeBigPic(List<StreamInfoBean> list) {
        // Big pictures are only chosen for platform 2 with a positive rate; otherwise items stay
        // as delivered.
        if (platform != 2){
            return;
        }
        if (bigImageRate == 0){
            return;
        }
        for (int i = 0 ; i < list.size(); i++){
            StreamInfoBean bean = list.get(i);
            // Only ads with a non-empty image URL take part.
            if (bean.isAd() && !TextUtils.isEmpty(bean.getImgUrl())){
                int num = new Random().nextInt(10);
                Log.d("JrttChannelFragment", "num = "+num+", value = "+bigImageRate+", index = "+i+", img size = "+bean.getImages().size());
                // nextInt(10) gives 0–9, so with rate 3 the values 0, 1 and 2 pass; index 0 never
                // gets a big picture.
                if (num < bigImageRate && i > 0){
                    bean.setBigPic(true);
                } else {//重置大图
                    // A losing ad that has an image list loses its big picture and single image
                    // URL; one with an empty image list is left untouched.
                    if (bean.getImages().size() > 0) {
                        bean.setBigPic(false);
                        bean.setImgUrl("");
                    }
                }
            }
        }
    }

    private void reportAdStatistic(List<StreamInfoBean> list) {
        // Every delivered page sends a success stat, followed by separate counts of ads and
        // articles.
        StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).markRequestSuccess().send(context);
        int ad = 0;
        int content = 0;
        // Example: 8 items with 2 ads send "ad_2" and "ar_6"; a zero count sends nothing for that
        // kind.
        for (int i = 0; i < list.size(); i++) {
            StreamInfoBean streamInfoBean = list.get(i);
            if (streamInfoBean.isAd()) {
                ad++;
            } else {
                content++;
            }
        }
        if (statisticEnabled) {
            Log.d("JrttChannelFragment", "StreamAdStatisticad = " + ad + ", 资讯数content = " + content);
        }
        if (ad > 0) {
            String adInfo = "ad_" + ad;
            StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).setValue(adInfo).send(context);
        }
        if (content > 0) {
            String conInfo = "ar_" + content;
            StatManager.getInstance().builder().setRequestType(123).setPlatform(statPlatform).setChannel(channelId).setValue(conInfo).send(context);
        }
    }

    private void cancelPendingTask() {
        if (pendingTask != null) {
            // Cleared after cancel so a second call is a no-op.
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    AbsListView.OnScrollListener scrollListener;

    private void initListView() {
        // Idempotent: the list view and its footer are looked up and attached only once, however
        // often this is called.
        if (adListView == null) {
            adListView = rootView.findViewById(R.id.lv_info);
            if (getActivity() instanceof JrttContentActivity){
                // Inside JrttContentActivity the list view's own ad exposure handling is turned
                // off.
                adListView.adExposureEnabled = false;
            }
            //加载更多
            if (loadMoreView == null){
                loadMoreView = LayoutInflater.from(context).inflate(R.layout.kk1, null);
            }
            loadMoreText = loadMoreView.findViewById(R.id.tv_lastitem);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreIcon = loadMoreView.findViewById(R.id.iv_image);
            // The footer is added as non-selectable and starts hidden until a load state shows it.
            adListView.addFooterView(loadMoreView, null, false);
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("JrttChannelFragment", "onDestroyView");
        if (rootView != null){
            // Detaches the reused rootView from its old container so onCreateView can hand it to a
            // new one.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        mIsLoadSuccess = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("JrttChannelFragment", "onDestroy: ");
        if (handler != null) {
            // Drops queued runnables such as the delayed failure footer and one-second exposure
            // checks so they do not run after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // Unregisters only when a receiver was registered while hidden, and clears the flag so it
        // is not unregistered twice.
        if (wasHidden && receiverRegistered) {
            if (visibleReceiver != null) {
                context.unregisterReceiver(visibleReceiver);
                receiverRegistered = false;
            }
        }
        isLockScreen=false;
    }

    private void initWebView(String url) {
        Log.v("JrttChannelFragment", "initWebView");
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // Offline loads prefer cached content; online loads use the normal cache rules.
        if (!NetworkUtil.isNetworkConnected(context)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webView != null && view != null && url != null) {
                    // A non-empty hit-test extra means the navigation came from a tapped element,
                    // which is opened outside this web view.
                    WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if (hitTestResult != null && !TextUtils.isEmpty(hitTestResult.getExtra())) {
                        urlClickCount++;
                        if (urlClickCount >= 1) {
                            urlClickCount = 0;
                            // tel:, sms: and mailto: links go to the system handler; other tapped
                            // links open in CpuAdDetailActivity with the URL as detail_url.
                            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent(context, CpuAdDetailActivity.class);
                                intent.putExtra("detail_url", url);
                                context.startActivity(intent);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    } else {
                        // Without a tap, only the first navigation stays in the web view; later
                        // non-http schemes go to the system and http(s) URLs to
                        // CpuAdDetailActivity.
                        if (!isFirstUrlLoad) {
                            if (!url.startsWith("http")) {
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent(context, CpuAdDetailActivity.class);
                                intent.putExtra("detail_url", url);
                                context.startActivity(intent);
                            }
                            return true;
                        }
                    }
                }
                // Reached when the first load is let through, so every later untapped navigation
                // goes through the branch above.
                isFirstUrlLoad = false;
                // A pending detail click opens the URL in CpuAdDetailActivity once, then clears
                // the flag.
                if (webView.detailOnClick){
                    Intent intent = new Intent(context, CpuAdDetailActivity.class);
                    intent.putExtra("detail_url", url);
                    context.startActivity(intent);
                    webView.detailOnClick = false;
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress up to 10 shows the loading overlay, and anything higher hides it and
                // cancels the pending task.
                if (newProgress <= 10) {
                    showLoading();
                } else {
                    hideLoading();
                    cancelPendingTask();
                }
                // Sends the load-complete report once per view, pairing with the report sent when
                // initData started the load.
                if (newProgress == 100 && !mIsLoadSuccess) {
                    ChannelStat.report(context, 2, channelId);
                    Log.v("JrttChannelFragment", "isAlreadyLoadSuccess");
                    mIsLoadSuccess = true;
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.loadUrl(url);
        // Walks eight levels up from the web container, null-checking each step, to find an
        // enclosing MainScrollView and keep it as scrollParent.
        if (webContainer != null && webContainer.getParent() != null
                && webContainer.getParent().getParent() != null
                && webContainer.getParent().getParent().getParent() != null
                && webContainer.getParent().getParent().getParent().getParent() != null
                && webContainer.getParent().getParent().getParent().getParent().getParent() != null
                && webContainer.getParent().getParent().getParent().getParent().getParent().getParent() != null
                && webContainer.getParent().getParent().getParent().getParent().getParent().getParent().getParent() != null) {

            ViewParent realParent = webContainer.getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent();
            Log.d("JrttChannelFragment", "realParent = " + realParent);
            if (realParent != null && realParent instanceof MainScrollView) {
                scrollParent = ((MainScrollView) realParent);
            }
        }
    }

    /**
     * Receives true or false from the scroll listener as the list's first row reaches or leaves
     * the very top.
     */
    StreamAdListView.TopStateListener listViewCallback;

    public class VisibleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }
            // Only intents whose action is the package name plus ".action_tab_change" are matched;
            // curr_position defaults to -1 when absent.
            String action = context.getPackageName() + ".action_tab_change";
            String actionReceive = intent.getAction();
            if (action.equals(actionReceive)){
                int curr = intent.getIntExtra("curr_position", -1);
            }
        }
    }
}
