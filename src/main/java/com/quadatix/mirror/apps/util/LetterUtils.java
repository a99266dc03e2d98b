package com.quadatix.mirror.apps.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The index letter of an app name, for the alphabetical app lists.
 */
public class LetterUtils {

    /** Names without a Latin first letter (digits, symbols, CJK) go under this one. */
    public static final String OTHER = "#";

    private LetterUtils() {
    }

    /** {@code name} trimmed, without accents and in upper case; "" for null. */
    public static String normalize(String name) {
        if (name == null) {
            return "";
        }
        String plain = Normalizer.normalize(name.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toUpperCase(Locale.ROOT);
    }

    /** The first letter A-Z of a normalized name, or "#". */
    public static String getLetter(String normalized) {
        if (normalized == null || normalized.isEmpty()) {
            return OTHER;
        }
        char first = normalized.charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : OTHER;
    }
}
