package com.welrilio.wfx.request;

import android.os.Bundle;

/**
 * Tells the companion package the display style now in use.
 */
public class DisplayRequest extends BaseRequest {

    private int displayStyle;
    private int flag;

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String getType() {
        return "display";
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("displayStyle", displayStyle);
        bundle.putInt("flag", flag);
        return bundle;
    }
}
