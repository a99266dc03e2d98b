package com.welrilio.wfx.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images from the gallery for a page and hands each one back as a file path:
 * the picked image is copied into the app's cache (cache/feedback_images). The system picker's
 * result comes back to a small headless fragment, so the page needs no onActivityResult. Also
 * decodes such files at a smaller size and turns them upright.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";
    private static final String FRAGMENT_TAG = "com.welrilio.wfx.core.util.ImagePicker";
    private static final int REQUEST_PICK = 0x1d2;
    /** Longest side of a compressed copy, in pixels. */
    private static final int COMPRESS_MAX_SIDE = 1280;

    private static final ImagePicker INSTANCE = new ImagePicker();

    /** Result of one picked image; called on the main thread. */
    public interface ImageLoadListener {
        /** The image could not be read; {@code path} is the picked image's uri text. */
        void onLoadFailed(String path);

        /** The image was copied to the file {@code path}. */
        void onLoadComplete(String path);
    }

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the system image picker over {@code activity}. With {@code allowMultiple} the user may
     * pick several images, each reported on its own; with {@code compress} each copy is scaled down
     * to at most 1280 px on its longer side, turned upright and stored as JPEG, otherwise the
     * image's bytes are copied as they are. Nothing is reported when the user cancels.
     */
    @SuppressWarnings("deprecation")
    public void pick(Activity activity, ImageLoadListener listener, boolean allowMultiple, boolean compress) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            fm.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        PickFragment fragment = new PickFragment();
        fragment.listener = listener;
        fragment.allowMultiple = allowMultiple;
        fragment.compress = compress;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Decodes the image file at {@code path} no larger than needed for reqWidth x reqHeight
     * (a power-of-two sample size); a size of 0 or less means no limit. Null when the file is not
     * a readable image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** How far the image file at {@code path} is turned, from its EXIF tag: 0, 90, 180 or 270 degrees. */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** {@code bitmap} turned clockwise by {@code degrees}; the same bitmap for 0. */
    public static Bitmap correctOrientation(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Copies the picked image {@code uri} into the cache; the new file's path, or null. */
    static String copyToCache(Context context, Uri uri, boolean compress) {
        File dir = new File(context.getCacheDir(), "feedback_images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "img_" + System.nanoTime() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Log.d(TAG, "copyToCache: " + uri + " failed: " + e);
            file.delete();
            return null;
        }
        if (!compress) {
            return file.getAbsolutePath();
        }
        Bitmap bitmap = decodeSampledBitmap(file.getAbsolutePath(), COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
        if (bitmap == null) {
            file.delete();
            return null;
        }
        bitmap = correctOrientation(getExifOrientation(file.getAbsolutePath()), bitmap);
        float scale = Math.min(1f, (float) COMPRESS_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Starts the system picker and receives its result; removes itself afterwards. */
    @SuppressWarnings("deprecation")
    public static class PickFragment extends Fragment {
        ImageLoadListener listener;
        boolean allowMultiple;
        boolean compress;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // Re-created by the system without its listener: nobody to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
            startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
            final ImageLoadListener target = listener;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (resultCode != Activity.RESULT_OK || data == null || context == null || target == null) {
                return;
            }
            final List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            final boolean compressCopy = compress;
            ThreadUtil.runInBackground(() -> {
                for (Uri uri : uris) {
                    final String path = copyToCache(context, uri, compressCopy);
                    final String uriText = String.valueOf(uri);
                    ThreadUtil.runOnUiThread(() -> {
                        if (path != null) {
                            target.onLoadComplete(path);
                        } else {
                            target.onLoadFailed(uriText);
                        }
                    });
                }
            });
        }
    }
}
