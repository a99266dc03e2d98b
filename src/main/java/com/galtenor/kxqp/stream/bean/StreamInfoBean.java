package com.galtenor.kxqp.stream.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the news/ad feed: an article or an ad with its title, source, detail page and
 * pictures (a big picture, or small ones), or a placeholder row when a channel has nothing.
 */
public class StreamInfoBean {

    private String title;
    private String source;
    private String detailUrl;
    private String imgUrl;
    private List<String> images = new ArrayList<>();
    private boolean ad;
    private boolean bigPic;
    private boolean temp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /** The big picture; empty when the row shows its small pictures instead. */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /** The small pictures; never null. */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images == null ? new ArrayList<String>() : images;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    /** Whether the row shows its big picture across the full width. */
    public boolean isBigPic() {
        return bigPic;
    }

    public void setBigPic(boolean bigPic) {
        this.bigPic = bigPic;
    }

    /** Whether this is the placeholder row shown when a channel returned nothing. */
    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }
}
