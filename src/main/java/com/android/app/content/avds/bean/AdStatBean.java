package com.android.app.content.avds.bean;

/**
 * The shown splash ad that the "remove ads" button and the close are reported against (the older
 * splash screen's bean): the reported ad of {@link AdReportBiBaseBean} plus the button style.
 */
public class AdStatBean extends AdReportBiBaseBean {

    private int btnStyle;

    public AdStatBean(int position, int adPlat, String adId, String price, String tag) {
        super(position, adPlat, adId, price, tag);
    }

    public int getBtnStyle() {
        return btnStyle;
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
    }
}
