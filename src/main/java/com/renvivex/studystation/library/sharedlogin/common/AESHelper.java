/*
 * Encrypts a UTF-8 string into raw bytes and decrypts bytes back into a string with AES in CBC
 * mode with PKCS5 padding. The key and IV are passed as strings, and their UTF-8 bytes are used
 * directly as key material.
 */
package com.renvivex.studystation.library.sharedlogin.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description：AES加解密辅助类
 **/
public class AESHelper {

    /**
     * The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes. Otherwise init throws, and
     * the exception is swallowed, so the method returns null.
     */
    public static byte[] encrypt(String contentString, String SECRET_KEY, String IVPARAMETER_SPEC) {
        try {
            final IvParameterSpec ivspec = new IvParameterSpec(IVPARAMETER_SPEC.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec newKey = new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES");

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivspec);
            return cipher.doFinal(contentString.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Failures such as a wrong key, wrong IV or bad padding return an empty string rather than
     * null.
     */
    public static String decrypt(byte[] encryptBytes, String SECRET_KEY, String IVPARAMETER_SPEC) {
        try {
            final IvParameterSpec ivspec = new IvParameterSpec(IVPARAMETER_SPEC.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec newKey = new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivspec);
            byte[] decryptBytes = cipher.doFinal(encryptBytes);
            return new String(decryptBytes);
        } catch (Exception ignored) {
            return "";
        }
    }
}
