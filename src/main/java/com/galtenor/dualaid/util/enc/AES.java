package com.galtenor.dualaid.util.enc;

import com.android.crypto.util.EncryptUtil;

/**
 * The name the account screens use for the app's AES + Base64 encoding; it hands every call to
 * {@link EncryptUtil}.
 */
public class AES {

    public static String encrypt(String content) {
        return EncryptUtil.encrypt(content);
    }

    public static String encryptToBase64(String content) {
        return EncryptUtil.encryptToBase64(content);
    }

    public static String decrypt(String content, String key) {
        return EncryptUtil.decrypt(content, key);
    }
}
