package com.galtenor.kxqp.repository;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.welrilio.wfx.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds views inflated ahead of use so a screen can take a ready view instead of inflating it
 * itself; the maps are plain HashMaps with no locking.
 */
public class ViewRepository {
    private static final String TAG = "ViewRepository";
    private static ViewRepository sInstance;
    private Context mContext;
    private View mView;
    private CountDownLatch mCountDownLatch;
    private Map<String, CountDownLatch> mLatchMap;
    //View的名称 - View Map
    private Map<String, View> mViewNameMap;
    //是否为第二次冷启动
    private boolean isColdLaunch2 = true;

    private int mHolders = 0;

    private ViewRepository(Context context) {
        mContext = context;
        mLatchMap = new HashMap<>();
        mViewNameMap = new HashMap<>();
    }

    /**
     * Double-checked creation without volatile; only the first caller's context is kept, later
     * contexts are ignored.
     */
    public static ViewRepository getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ViewRepository.class) {
                if (sInstance == null) {
                    sInstance = new ViewRepository(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 预加载视图
     */
    public void inflate() {
        // Clearing first means a failed inflate leaves null rather than a view from an earlier
        // call.
        mView = null;
        mHolders = 0;
        // A fresh latch per call, so getView waits on this round and not an earlier, already
        // released one.
        mCountDownLatch = new CountDownLatch(1);
        //单线程加载
        {
            try {
                mView = LayoutInflater.from(mContext).inflate(R.layout.qg9, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counted down even when inflation throws, so waiters are released at once and see a
            // null view.
            mCountDownLatch.countDown();
        }
    }

    public void inflate(final String layoutName) {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is registered before loading so a concurrent getView for this name waits
        // instead of returning null.
        mLatchMap.put(layoutName, latch);
        try {
            View view = ResourceLookupUtil.inflateLayout(mContext, layoutName);
            mViewNameMap.put(layoutName, view);
            latch.countDown();
        } catch (Exception e) {
            // On failure the entry is dropped and getView(layoutName) returns null without
            // waiting.
            mLatchMap.remove(layoutName);
        }
    }

    public View getView() {
        // Only the first caller after each inflate() gets the view; mHolders then blocks later
        // callers until the next inflate().
        if (mCountDownLatch != null && mHolders == 0) {
            Log.d(TAG, "ViewRepository/getView:waiting...");
            try {
                // Waits at most 500 ms; on timeout the view may still be null and null is
                // returned.
                mCountDownLatch.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "ViewRepository/getView:" + e.toString());
            }
            mHolders++;
            View tempView = mView;
            // Handed over once: a View can have only one parent, so the reference is cleared.
            mView = null;
            return tempView;
        } else {
            return null;
        }
    }

    public View getView(String layoutName) {
        CountDownLatch latch = mLatchMap.get(layoutName);
        if (latch != null) {
            Log.d(TAG, "ViewRepository/getView(layoutName):waiting..." + layoutName);
            try {
                // Returns after at most 500 ms even if loading has not finished; the view is then
                // null.
                latch.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "ViewRepository/getView:" + e.toString());
            }
            View view = mViewNameMap.get(layoutName);
            return view;
        } else {
            return null;
        }
    }

    /**
     * True only on the first call for this instance; every later call returns false.
     */
    public boolean checkColdLaunch2() {
        boolean temp = isColdLaunch2;
        isColdLaunch2 = false;
        return temp;
    }

    //当使用它的组件不需要使用时，销毁View
    public void destroyView(String layoutName) {
        mLatchMap.remove(layoutName);
        mViewNameMap.remove(layoutName);
    }
}
