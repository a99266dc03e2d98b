package com.example.bytedancebi.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts analytics upload bodies: AES-128/CBC/PKCS5 under a key derived from the app's package
 * name, with a random 16-byte IV written in front of the cipher text.
 */
public final class Encryptor {

    private static final String KEY_SOURCE = "com.welrilio.wfx/bi";

    private Encryptor() {
    }

    /**
     * Encrypts the first {@code length} bytes of {@code data} and returns IV followed by the
     * cipher text; a length outside the array is clamped to it.
     */
    public static byte[] encrypt(byte[] data, int length) {
        int size = Math.max(0, Math.min(length, data.length));
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data, 0, size);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("BI body encryption failed", e);
        }
    }

    private static byte[] key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }
}
