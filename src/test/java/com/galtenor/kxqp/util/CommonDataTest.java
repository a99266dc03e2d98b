package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class CommonDataTest {
    @After
    public void restore() {
        CommonData.setBaseUrl(null);
    }

    @Test
    public void everyUrlFollowsTheBaseUrlSetting() {
        CommonData.setBaseUrl("http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/", CommonData.getBaseUrl());
        for (String url : new String[]{CommonData.loginUrl, CommonData.GLOBAL_CONFIG_URL,
                CommonData.CHECKVERSIONURL, CommonData.PRIVACY_URL, CommonData.API_SERVICE_DOMAIN_URL}) {
            assertTrue(url, url.startsWith("http://127.0.0.1:8080/"));
        }
        CommonData.setBaseUrl(null);
        assertTrue(CommonData.loginUrl.startsWith(CommonData.DEFAULT_BASE_URL));
    }
}
