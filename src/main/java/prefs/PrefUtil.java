package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads values the app keeps in its default preferences file (e.g. "customer_reception", the
 * customer-service hours text that the customer-service config stores).
 */
public class PrefUtil {

    private PrefUtil() {
    }

    /** The string under {@code key}; {@code def} when there is none. */
    @SuppressWarnings("deprecation")
    public static String getValue(Context context, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }
}
