package com.welrilio.wfx.launch;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the version-check answer, an XML document whose elements under the root carry the
 * offered version: versionCode, versionName, url, md5, showDialog, content, size, targetUpdate,
 * targetId.
 */
public class UpdateInfoParser {

    private static final String TAG = "UpdateInfoParser";
    private static final UpdateInfoParser INSTANCE = new UpdateInfoParser();

    private UpdateInfoParser() {
    }

    public static UpdateInfoParser getInstance() {
        return INSTANCE;
    }

    /**
     * The offered version read from {@code in} (UTF-8); null when the document cannot be read.
     * Unknown elements are skipped; missing ones stay null (0 for the two numbers).
     */
    public PendingLaunchInfo parse(InputStream in) {
        if (in == null) {
            return null;
        }
        PendingLaunchInfo info = new PendingLaunchInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            int depth = 0;
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    if (depth >= 2) {
                        String name = parser.getName();
                        String text = parser.nextText();
                        depth--;
                        apply(info, name, text != null ? text.trim() : null);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e.getMessage());
            return null;
        }
        return info;
    }

    private static void apply(PendingLaunchInfo info, String name, String value) {
        if ("versionCode".equals(name)) {
            info.setVersionCode(value);
        } else if ("versionName".equals(name)) {
            info.setVersionName(value);
        } else if ("url".equals(name)) {
            info.setDownloadUrl(value);
        } else if ("md5".equals(name)) {
            info.setMd5(value);
        } else if ("showDialog".equals(name)) {
            info.setShowDialog(value);
        } else if ("content".equals(name)) {
            info.setContent(value);
        } else if ("size".equals(name)) {
            info.setSize(value);
        } else if ("targetUpdate".equals(name)) {
            info.setTargetUpdate(toInt(value));
        } else if ("targetId".equals(name)) {
            info.setTargetId(toInt(value));
        }
    }

    private static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
