package com.android.crypto.util;

import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's request/reply encoding: AES/ECB/PKCS5Padding under a key string (the request side
 * always uses CommonData.AESKey), ciphertext carried as Base64 without line breaks. The AES key
 * is the key string's first 16 UTF-8 bytes, zero-padded.
 */
public class EncryptUtil {

    private static final String TAG = "EncryptUtil";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /**
     * Encrypts UTF-8 text with CommonData.AESKey and returns it as Base64; "" if it fails.
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(CommonData.AESKey));
            byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.d(TAG, "encrypt: " + e);
            return "";
        }
    }

    /**
     * Same as {@link #encrypt(String)}; the name the config and upload requests use.
     */
    public static String encryptToBase64(String content) {
        return encrypt(content);
    }

    /**
     * Decodes Base64 and decrypts with key back to UTF-8 text; "" if the input is not a valid
     * ciphertext for that key.
     */
    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.d(TAG, "decrypt: " + e);
            return "";
        }
    }
}
