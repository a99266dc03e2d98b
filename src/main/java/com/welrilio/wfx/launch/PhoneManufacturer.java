/*
 * Reads the ro.product.manufacturer system property by reflection on the SystemProperties class. A
 * lower-cased, underscore-joined form is kept in a static cache for the rest of the process.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class PhoneManufacturer {

    private static String manufacturerCache;

    /**
     * 读取提供商的名字
     * 各大厂商手机的该属性也有不同
     */
    public static String readManufacturer(Context context) {
        String manufacturerName = "";
        try {
            // Any failure other than IllegalArgumentException leaves the name empty;
            // IllegalArgumentException is rethrown.
            Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            manufacturerName = (String) (get.invoke(c, new String("ro.product.manufacturer"), new String("")));
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception e) {
        }
        Log.v("Phone_Manufacturer", "Manufacturer:" + manufacturerName);
        return manufacturerName;
    }

    public static String getManufacturer(Context context) {
        if (manufacturerCache == null) {
            // Example: "Some Maker" becomes "some_maker". An empty read is cached too, so the
            // property is not read again.
            manufacturerCache = readManufacturer(context).toLowerCase().replace(" ", "_");
        }
        return manufacturerCache;
    }
}
