package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * Deletes a clone from the home grid: uninstalls it from its space in the clone engine, drops it
 * from the grid's lists and redraws the grid.
 */
public class UninstallHelper {

    private static final String TAG = "UninstallHelper";

    private Context context;
    private BaseAdapter adapter;
    private List<GaltenorAppInfo> appList;
    private List<GaltenorAppInfo> offLineData;

    /**
     * @param appList     the grid's list of apps (changed in place)
     * @param offLineData the grid's offline-ad entries, or null
     */
    @SuppressWarnings("unchecked")
    public void init(Context context, BaseAdapter adapter, List appList, List<GaltenorAppInfo> offLineData) {
        this.context = context;
        this.adapter = adapter;
        this.appList = appList;
        this.offLineData = offLineData;
    }

    public void uninstall(GaltenorAppInfo appInfo) {
        Log.d(TAG, "uninstall: " + appInfo);
        PlatSdk.getInstance().uninstallApp(context, appInfo.getAppPackageName(), 0, appInfo.getUid());
        appList.remove(appInfo);
        if (offLineData != null) {
            offLineData.remove(appInfo);
        }
        adapter.notifyDataSetChanged();
    }
}
