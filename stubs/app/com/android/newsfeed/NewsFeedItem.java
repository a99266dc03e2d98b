package com.android.newsfeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one entry of the news/feed-ad service (the Toutiao news and content-union feed
 * SDKs the app loads, which can't be had): an article or an ad with its title, source, detail
 * page and pictures, as a run or a test gives it to {@link NewsFeed}.
 */
public class NewsFeedItem {

    private final String title;
    private final String source;
    private final String detailUrl;
    private final String imageUrl;
    private final List<String> imageUrls;
    private final boolean ad;

    /**
     * @param imageUrl  the big picture, or null
     * @param imageUrls the small pictures, or null
     */
    public NewsFeedItem(String title, String source, String detailUrl, String imageUrl,
                        List<String> imageUrls, boolean ad) {
        this.title = title;
        this.source = source;
        this.detailUrl = detailUrl;
        this.imageUrl = imageUrl;
        this.imageUrls = imageUrls == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(imageUrls));
        this.ad = ad;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public boolean isAd() {
        return ad;
    }
}
