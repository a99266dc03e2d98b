/*
 * Callbacks for parallel ad loading: success passes the tag, position and loaded ads, failure
 * passes a message, and onAllLoaded takes no arguments.
 */
package com.android.app.content.avds.parallel;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

public interface ParallelAdListener {

    /**
     * 广告请求成功
     */
    void onLoadSucceeded(String tag, int pos, List<ParallelAdBean> result);

    /**
     * 广告请求失败
     */
    void onLoadFailed(String message);

    void onAllLoaded();
}
