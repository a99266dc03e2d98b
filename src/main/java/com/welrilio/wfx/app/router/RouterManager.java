package com.welrilio.wfx.app.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.welrilio.wfx.infocenter.WebViewActivity2;

import java.net.URISyntaxException;

/**
 * Opens the app's pages from links: "dualaid://page.da/aliWeb?url=..." shows the url in the
 * in-app web page; any other link (a scheme link or an "intent:" URI) is started as an intent
 * kept inside this app unless it names its own target.
 */
public class RouterManager {

    private static final String TAG = "RouterManager";

    private final Context context;

    private RouterManager(Context context) {
        this.context = context;
    }

    public static RouterManager getInstance(Context context) {
        return new RouterManager(context);
    }

    /** Starts the page the link names; false when the link is malformed or nothing handles it. */
    public boolean openUrl(String url) {
        Intent intent;
        Uri uri = Uri.parse(url);
        if ("dualaid".equals(uri.getScheme()) && "page.da".equals(uri.getHost()) && "/aliWeb".equals(uri.getPath())) {
            intent = new Intent(context, AliWebViewActivity.class);
            intent.putExtra(WebViewActivity2.EXTRA_URL, uri.getQueryParameter("url"));
            intent.putExtra(WebViewActivity2.EXTRA_FROM, "router");
        } else {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.e(TAG, "openUrl: bad link " + url);
                return false;
            }
            // A link hands none of this app's file access on to the page it opens.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            if (intent.getSelector() == null && intent.getComponent() == null && intent.getPackage() == null) {
                intent.setPackage(context.getPackageName());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openUrl: nothing opens " + url);
            return false;
        }
    }
}
