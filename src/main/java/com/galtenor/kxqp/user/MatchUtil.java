package com.galtenor.kxqp.user;

import java.util.regex.Pattern;

/**
 * Checks input text against a regular expression.
 */
public class MatchUtil {

    private MatchUtil() {
    }

    /** Whether the whole of {@code input} matches {@code regex}; false for null input. */
    public static boolean matches(String input, String regex) {
        if (input == null || regex == null) {
            return false;
        }
        return Pattern.compile(regex).matcher(input).matches();
    }
}
