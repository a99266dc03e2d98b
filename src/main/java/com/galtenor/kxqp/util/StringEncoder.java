package com.galtenor.kxqp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * First step of the VM-flag request encoding: UTF-8 text to Base64 without line breaks (the XOR
 * step with CommonData.AESKey follows); the server reverses both.
 */
public class StringEncoder {

    private StringEncoder() {
    }

    /** Base64 of the text's UTF-8 bytes; null stays null. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
