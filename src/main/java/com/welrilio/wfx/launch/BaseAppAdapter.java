package com.welrilio.wfx.launch;

import android.widget.BaseAdapter;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * Base of the home grid adapters: an adapter over the cloned apps that takes a new list of apps
 * and removes an app from the grid and the clone engine.
 */
public abstract class BaseAppAdapter extends BaseAdapter {

    /** Replaces the apps shown with {@code data} and redraws the grid. */
    public abstract void addList(List<GaltenorAppInfo> data);

    /** Uninstalls the clone {@code appInfo} and drops it from the grid. */
    public abstract void uninstallApp(GaltenorAppInfo appInfo);
}
