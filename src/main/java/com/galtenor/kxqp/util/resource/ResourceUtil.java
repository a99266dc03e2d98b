package com.galtenor.kxqp.util.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up the app's resources by name (strings, colours, ids, styles, layouts, drawables) and
 * holds a few small view and bitmap helpers.
 */
public class ResourceUtil {

    private static final String TAG = "ResourceUtil";

    /** Types tried, in this order, by {@link #getResId(Context, String)}. */
    private static final String[] RES_TYPES = {"dimen", "drawable", "mipmap", "string", "color",
            "layout", "id", "style", "integer", "bool", "anim", "raw"};

    private ResourceUtil() {
    }

    private static int lookUp(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The id of the view id resource called {@code name}, 0 if there is none. */
    public static int getId(Context context, String name) {
        return lookUp(context, name, "id");
    }

    /** The id of the style called {@code name}, 0 if there is none. */
    public static int getIdOfStyle(Context context, String name) {
        return lookUp(context, name, "style");
    }

    /** The id of the first resource of any usual type called {@code name}, 0 if there is none. */
    public static int getResId(Context context, String name) {
        for (String type : RES_TYPES) {
            int id = lookUp(context, name, type);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    /** The string resource called {@code name}, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = lookUp(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    /** The string with the given id. */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** The colour resource called {@code name}, as an ARGB int. */
    @SuppressWarnings("deprecation")
    public static int getcolor(Context context, String name) {
        return context.getResources().getColor(lookUp(context, name, "color"));
    }

    /** The drawable resource called {@code name}. */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(lookUp(context, name, "drawable"));
    }

    /** Inflates the layout called {@code name}, unattached. */
    public static View getLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(lookUp(context, name, "layout"), null);
    }

    /** Converts dp to whole pixels for the context's screen. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /** Sets {@code drawable} as the background of {@code view}; {@code viewName} names it in the log. */
    public static void setBackground(View view, Drawable drawable, String viewName) {
        Log.d(TAG, "setBackground: " + viewName);
        view.setBackground(drawable);
    }

    /** Draws {@code drawable} into a new bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
