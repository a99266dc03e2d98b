package com.galtenor.kxqp.photo_selector;

import android.content.Context;

import java.io.File;

/**
 * Where the user's photos (the avatar "usericon&lt;user id&gt;") are kept.
 */
public class PhotoSelectorUtil {

    private PhotoSelectorUtil() {
    }

    /** Storage paths of the photos. */
    public static class Paths {

        private Paths() {
        }

        /** The photo folder in the app's private files, made when missing. */
        public static String getRootDir(Context context) {
            File dir = new File(context.getFilesDir(), "photo");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
    }
}
