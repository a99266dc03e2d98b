/*
 * A content provider whose only real job is to hand out the PluginCore service as a binder through
 * call("@Service"). Query, insert, update, delete and getType store nothing and return null or 0,
 * and any other method name goes to the ContentProvider default.
 */
package com.quadatix.mirror.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.quadatix.virutal.api.virtual.VirtualService;

public class ServerProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // "@Service" is the only name handled here; the binder is stored under the key "binder",
        // which callers must use to read it.
        if (method.equals("@Service")) {
            Bundle result = new Bundle();

            VirtualService serviceBinder = PluginCore.getInstance();
            // BinderFactory wraps the shared PluginCore instance for the VirtualService interface,
            // so every caller gets that same instance.
            result.putBinder("binder", com.quadatix.virutal.api.binder.BinderFactory.create(serviceBinder, VirtualService.class));
            return result;
        }

        return super.call(method, arg, extras);
    }
}
