/*
 * Wraps javax.crypto AES in two matching pairs of static methods. encrypt and decrypt use CBC mode
 * with PKCS7 padding and a 16-byte IV, while encryptOld and decryptOld use ECB mode with the same
 * padding and no IV. Each call builds its own Cipher, so the methods share no state. Data must be
 * decrypted by the pair that encrypted it, with the same key bytes.
 */
package com.belretra.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    /**
     * The key's length picks AES-128, -192 or -256 (16, 24 or 32 bytes), and any other length
     * makes init throw. Padding rounds the output up to the next multiple of 16, so a 20-byte
     * value gives 32 bytes, and a 16-byte value also gives 32.
     */
    public static byte[] encrypt(byte[] key, byte[] value) throws Throwable {
        // Fixed all-zero IV.

        byte[] zeroBytes = new byte[16];
        Arrays.fill(zeroBytes, (byte)0);

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(zeroBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(value);
    }

    /**
     * doFinal throws if the input length is not a multiple of 16 or if the padding fails to check
     * out after decryption.
     */
    public static byte[] decrypt(byte[] key, byte[] encrypted) throws Throwable {
        // Fixed all-zero IV.
        byte[] zeroBytes = new byte[16];
        Arrays.fill(zeroBytes, (byte)0);

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(zeroBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(encrypted);
    }

    public static byte[] encryptOld(byte[] key, byte[] value) throws Throwable {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(value);
    }

    public static byte[] decryptOld(byte[] key, byte[] encrypted) throws Throwable {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(encrypted);
    }

}
