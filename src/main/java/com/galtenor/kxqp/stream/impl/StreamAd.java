package com.galtenor.kxqp.stream.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.newsfeed.NewsFeed;
import com.android.newsfeed.NewsFeedItem;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.ui.CpuAdDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of the news/ad feed service for feed platform {@link #plat}: asks for the first
 * and the next pages, keeps the rows it handed out in list order, and passes the service's
 * answers, exposures and clicks on to the screen's {@link NewsCallBackChild}.
 */
public class StreamAd implements NewsFeed.Listener {

    private static final String TAG = "StreamAd";

    /** The feed platform this source asks. */
    public int plat;
    private final int channelId;
    private final NewsCallBackChild callback;
    private final NewsFeed.Session session;
    private final List<NewsFeedItem> items = new ArrayList<>();
    private boolean loadingMore;

    public StreamAd(int plat, int channelId, NewsCallBackChild callback) {
        this.plat = plat;
        this.channelId = channelId;
        this.callback = callback;
        this.session = NewsFeed.open(plat, channelId, this);
    }

    /** Asks for the channel's first page. */
    public void loadInfo() {
        loadingMore = false;
        request();
    }

    /** Asks for the channel's next page; it is appended to the rows handed out so far. */
    public void loadMoreInfo() {
        loadingMore = true;
        request();
    }

    private void request() {
        callback.onStreamRequest(plat, channelId);
        session.fetch();
    }

    /** Whether the row at {@code position} is an ad. */
    public boolean isAd(int position) {
        return position >= 0 && position < items.size() && items.get(position).isAd();
    }

    /** Tells the feed service that the row at {@code position} is on screen. */
    public void expouseView(View view, int position) {
        if (position >= 0 && position < items.size()) {
            session.recordImpression(items.get(position));
        }
    }

    /** Opens the detail page of the row at {@code position} and reports the tap. */
    public void onItemClick(Context context, StreamInfoBean bean, int position) {
        if (bean == null || TextUtils.isEmpty(bean.getDetailUrl())) {
            return;
        }
        callback.onClick(this, position);
        if (position >= 0 && position < items.size()) {
            session.recordClick(items.get(position));
        }
        Intent intent = new Intent(context, CpuAdDetailActivity.class);
        intent.putExtra("detail_url", bean.getDetailUrl());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onLoaded(List<NewsFeedItem> page) {
        Log.d(TAG, "onLoaded: " + page.size() + ", more = " + loadingMore);
        if (!loadingMore) {
            items.clear();
        }
        items.addAll(page);
        ArrayList<StreamInfoBean> beans = new ArrayList<>();
        for (NewsFeedItem item : page) {
            beans.add(toBean(item));
        }
        if (loadingMore) {
            callback.onLoadMore(beans);
        } else {
            callback.onGetSuccess(this, plat);
            callback.onGetNews(beans, this);
        }
    }

    @Override
    public void onNoData() {
        Log.d(TAG, "onNoData: more = " + loadingMore);
        if (loadingMore) {
            callback.onLoadMoreFailed();
        } else {
            callback.onError(this, "1");
        }
    }

    @Override
    public void onFailed(int code, String message) {
        Log.d(TAG, "onFailed: " + code + " " + message + ", more = " + loadingMore);
        callback.onErrorCode(String.valueOf(code));
        if (loadingMore) {
            callback.onLoadMoreFailed();
        } else {
            callback.onError(this, "2");
        }
    }

    @Override
    public void onImpression(NewsFeedItem item) {
        callback.onExposure(item.isAd());
    }

    @Override
    public void onClick(NewsFeedItem item) {
        callback.onClick(item.isAd());
    }

    private static StreamInfoBean toBean(NewsFeedItem item) {
        StreamInfoBean bean = new StreamInfoBean();
        bean.setTitle(item.getTitle());
        bean.setSource(item.getSource());
        bean.setDetailUrl(item.getDetailUrl());
        bean.setImgUrl(item.getImageUrl());
        bean.setImages(new ArrayList<>(item.getImageUrls()));
        bean.setAd(item.isAd());
        return bean;
    }
}
