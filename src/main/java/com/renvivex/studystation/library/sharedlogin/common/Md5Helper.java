/*
 * Turns text into its MD5 digest written as lower-case hex.
 */
package com.renvivex.studystation.library.sharedlogin.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description：MD5摘要辅助类
 **/
public class Md5Helper {

    /**
     * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String toMd5(String content) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits, so 16 bytes always give 32 characters; e.g. byte
            // 0x0A gives "0a", not "a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
