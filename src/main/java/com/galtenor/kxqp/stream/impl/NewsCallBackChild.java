package com.galtenor.kxqp.stream.impl;

import android.view.View;

import java.util.List;

/**
 * What a feed source reports to the screen that shows it: pages, failures, requests, exposures
 * and clicks. Every callback does nothing unless overridden; all run on the main thread.
 */
public abstract class NewsCallBackChild {

    /** The first page of a channel, from {@code streamAd}. */
    public void onGetNews(List<?> list, StreamAd streamAd) {
    }

    /** The feed could not be asked at all. */
    public void onError(String msg) {
    }

    /** The first page failed: msg "1" when the channel had nothing, "2" when the request failed. */
    public void onError(StreamAd streamAd, String msg) {
    }

    /** The next page of the channel. */
    public void onLoadMore(List<?> list) {
    }

    /** The next page could not be had. */
    public void onLoadMoreFailed() {
    }

    /** The row at {@code position} came into view and may count as exposed. */
    public void onExposure(boolean isAd, View childView, int position) {
    }

    /** The feed service counted an exposure of an ad or an article. */
    public void onExposure(boolean isAd) {
    }

    /** An ad or an article was tapped. */
    public void onClick(boolean isAd) {
    }

    /** The row at {@code position} of {@code ad} was tapped. */
    public void onClick(StreamAd ad, int position) {
    }

    /** A source for {@code plat} was picked. */
    public void onGet(StreamAd ad, int plat) {
    }

    /** The source for {@code plat} answered with a page. */
    public void onGetSuccess(StreamAd ad, int plat) {
    }

    /** The request failed and cached rows are shown instead. */
    public void onFailAndUseCache(StreamAd streamAd) {
    }

    /** Cached rows of {@code plat} are shown. */
    public void onUseCache(StreamAd ad, int plat) {
    }

    /** A page was asked for from {@code plat} for {@code channelId}. */
    public void onStreamRequest(int plat, int channelId) {
    }

    /** The feed service's error code of a failed request. */
    public void onErrorCode(String adCode) {
    }
}
