package font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's text inputs: the system sans-serif (the app ships no font file).
 */
public class FontUtil {

    private static Typeface typeface;

    private FontUtil() {
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return typeface;
    }
}
