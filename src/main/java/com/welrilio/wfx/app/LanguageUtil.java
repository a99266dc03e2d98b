package com.welrilio.wfx.app;

import java.util.Locale;

/**
 * The language the app runs in, as an ISO 639 code ("zh", "en", ...).
 */
public class LanguageUtil {

    /** The default locale's language code, lower case; "" when the locale has none. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale != null ? locale.getLanguage() : "";
    }
}
