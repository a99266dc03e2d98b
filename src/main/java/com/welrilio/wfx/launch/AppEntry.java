/*
 * Holds an app's package name, display name and tip data; two entries are equal when both names
 * match, ignoring case.
 */
package com.welrilio.wfx.launch;

import java.util.ArrayList;

public class AppEntry {
    public String packageName;
    public String appName;
    public TipInfo tip;
    public ArrayList<TipInfo> tips;

    @Override
    public boolean equals(Object obj) {
        try {
            AppEntry other = (AppEntry) obj;
            return (appName.equalsIgnoreCase(other.appName)
                    && packageName.equalsIgnoreCase(other.packageName));
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Any argument that is not an AppEntry falls back to identity comparison.
            return super.equals(obj);
        }
    }
}
