package com.example.bytedancebi;

/**
 * Implemented by a screen that names itself in analytics events (the "da_activity" value).
 */
public interface PageNameProvider {

    String getPageName();
}
