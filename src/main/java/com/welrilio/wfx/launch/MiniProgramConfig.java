package com.welrilio.wfx.launch;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat mini-program pay config the api service answers (pay/miniProgram): the page to open
 * for the pay.
 */
public class MiniProgramConfig {

    @SerializedName("urlConfig")
    private UrlConfig urlConfig;

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    /** Where the pay page is: the URL opened in ClickUrlActivity. */
    public static class UrlConfig {

        @SerializedName("clickUrl")
        private String clickUrl;

        public String getClickUrl() {
            return clickUrl;
        }
    }
}
