package com.example.bytedancebi;

/**
 * Implemented by a screen that shows a web page and reports its URL in analytics events.
 */
public interface PageUrlProvider {

    String getPageUrl();
}
