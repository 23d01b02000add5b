/*
 * Converts strings to and from Base64-encoded AES ciphertext, always with the UTF-8 bytes of
 * ENCRYPTION_KEY as the key. encrypt and decrypt form a matching pair over the CBC methods of
 * AES256Cipher, using URL-safe, unpadded Base64. decryptOld reads the ECB form written in standard
 * Base64. Every method logs any failure and returns null.
 */
package com.belretra.utils;

import android.util.Base64;

import timber.log.Timber;

public class QRStringDecrypter {

    private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    public static String decryptOld(String input) {
        try {
            // AES accepts the key only if this byte array is 16, 24 or 32 bytes long.
            byte[] key = ENCRYPTION_KEY.getBytes("UTF-8");
            byte[] str = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);
            return new String(AES256Cipher.decryptOld(key, str), "UTF-8");
        } catch (Throwable e) {
            Timber.e(e, "error while reading qr code");
        }
        return null;
    }

    public static String encrypt(String input) {
        try {
            byte[] key = ENCRYPTION_KEY.getBytes("UTF-8");
            byte[] str = AES256Cipher.encrypt(key, input.getBytes("UTF-8"));
            // URL_SAFE writes '-' and '_' instead of '+' and '/', and NO_PADDING drops trailing
            // '='. So 32 bytes of ciphertext become 43 characters rather than 44. decrypt must
            // decode with the same flags.
            return new String(Base64.encode(str, Base64.NO_PADDING | Base64.URL_SAFE), "UTF-8");
        } catch (Throwable e) {
            Timber.e(e, "error while reading qr code");
        }
        return null;
    }

    public static String decrypt(String input) {
        try {
            byte[] key = ENCRYPTION_KEY.getBytes("UTF-8");
            byte[] str = Base64.decode(input.getBytes("UTF-8"), Base64.NO_PADDING | Base64.URL_SAFE);
            return new String(AES256Cipher.decrypt(key, str), "UTF-8");
        } catch (Throwable e) {
            Timber.e(e, "error while reading qr code");
        }
        return null;
    }

}
