/*
 * Static helpers behind a private constructor. urlEncode and the byte conversions use UTF-8, and
 * parseJsonArray hands off to fastjson's JSON.parseArray.
 */
package com.renvivex.open.sdk.util;

import com.alibaba.fastjson.JSON;
import com.renvivex.open.sdk.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * UTF-8 conversions between text, bytes and URLs, and JSON arrays.
 */
public abstract class CodecUtils {
    private static final Charset UTF8 = Charset.forName(Constants.CHARSET_UTF8);

    private CodecUtils() {
    }

    public static String urlEncode(String value) {
        // Null passes through as null instead of being encoded.
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding, so a space becomes '+', not %20.
            return URLEncoder.encode(value, Constants.CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] string2byte(String value) {
        // Throws NullPointerException on null, unlike urlEncode and byte2string.
        return value.getBytes(UTF8);
    }

    /**
     * A missing body reads as "".
     */
    public static String byte2string(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, UTF8);
    }

    public static <T> List<T> parseJsonArray(String json, Class<T> element) {
        return JSON.parseArray(json, element);
    }
}
