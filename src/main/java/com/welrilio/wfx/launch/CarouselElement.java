package com.welrilio.wfx.launch;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;

/**
 * One banner page: the native ad shown on it, its view, where it came from, and its texts
 * (0 title, 1 action, 2 body, 3 ad mark).
 */
public class CarouselElement {

    public final int pageIndex;
    public NativeAvd nativeAd;
    public AvdsFactory rootFactory;
    public ViewGroup adView;
    public int adPlat;
    /** The platform statistics are reported under (differs from adPlat for mediated ads). */
    public int realAdPlat;
    public String adId;
    public int requestOrder;
    public boolean isNow;
    public boolean reported;
    public final SparseArray<String> textArray = new SparseArray<>();

    private int ad_source;
    private int ad_flag_upload;

    public CarouselElement(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    /** Upload flags of the page's statistics. */
    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    @Override
    public String toString() {
        return "CarouselElement{page=" + pageIndex + ", adPlat=" + adPlat + ", adId=" + adId + "}";
    }
}
