/*
 * Keeps one lazily created, process-wide AdManager that opens two private preference stores when
 * it is built, and offers two banner helpers. The first is a click listener that hides the
 * activity's banner layout, sends an analytics event and then calls an optional caller listener.
 * The second takes an ad's container out of the polling layout's rotation. Both helpers cast their
 * context to Activity, and the click path also casts it to PageNameProvider, so callers must pass
 * an activity that implements both.
 */
package com.welrilio.wfx.ads.launch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.CarouselElement;
import com.welrilio.wfx.launch.ContextHolder;

import java.util.Iterator;
import java.util.List;

public class AdManager {
    public BannerProxyView adRequest;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; handleMessage adds
     * nothing to the default dispatch.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    private SharedPreferences switchPrefs;
    private SharedPreferences switchTimePrefs;

    /**
     * Construction needs ContextHolder to hold a context already, since initPrefs calls
     * getSharedPreferences on it straight away.
     */
    private AdManager() {
        initPrefs(ContextHolder.getContext());
    }

    private void initPrefs(Context application) {
        switchPrefs = application.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        switchTimePrefs = application.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
    }


    private static AdManager instance;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing threads from both constructing.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each click first hides the banner and logs the event, then forwards to listener; listener
     * may be null, and then only the hide and the event happen.
     */
    public View.OnClickListener getRemoveAdListener(Context context, View.OnClickListener listener) {
        return v -> {
            onRemoveAdClick(context, listener, v);
        };
    }

    private static void onRemoveAdClick(Context context, View.OnClickListener listener, View v) {
        Log.d("AdManagerOfMain", "getRemoveAdListener: ");
        ((Activity) context).findViewById(R.id.banner_layout).setVisibility(View.GONE);
        // The event is filed under the context's page name.
        BiEventBuilder.create().sendEvent(((PageNameProvider) context).getPageName(), "Banner-关闭广告");
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Stops polling first, then removes from the polling layout's list every entry that is the
     * same object as viewParentView's parent, using the iterator so removal during the walk is
     * allowed. Only when something was removed is the trimmed list handed back through
     * setViewList; if nothing matched, polling simply stays stopped.
     */
    public void removeAdView(View viewParentView, String originHolder) {
        ViewPollingLayout viewPollingLayout = ((Activity) viewParentView.getContext()).findViewById(
                R.id.view_polling_layout);
        viewPollingLayout.stopPolling();
        List<View> viewList = viewPollingLayout.getViewList();
        boolean isRemove = false;
        if (viewList != null) {
            Iterator<View> iterator = viewList.iterator();
            while (iterator.hasNext()) {
                View next = iterator.next();
                if (next == viewParentView.getParent()) {
                    iterator.remove();
                    isRemove = true;
                }
            }
        }
        if (isRemove) {
            viewPollingLayout.setViewList(viewList);
        }
    }

    public void loadAd(Context context, CarouselElement element) {

    }
}
