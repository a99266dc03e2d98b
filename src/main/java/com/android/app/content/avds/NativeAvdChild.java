package com.android.app.content.avds;

/**
 * A native ad that must hear its host's resume and pause (video banners).
 */
public abstract class NativeAvdChild extends NativeAvd {

    public abstract void onResume();

    public abstract void onPause();
}
