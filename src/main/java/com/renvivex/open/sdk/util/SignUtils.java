package com.renvivex.open.sdk.util;

import com.renvivex.open.sdk.Constants;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures and the body's Content-MD5.
 */
public abstract class SignUtils {

    private SignUtils() {
    }

    /**
     * Base64 of the body's MD5 digest.
     */
    public static String getContentMD5(byte[] body) {
        try {
            // Every Java platform provides MD5, so this branch is not reached in practice.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parameters with a name and a value, sorted by name, are joined as name1value1name2value2…;
     * "md5" hashes secret + joined + secret, "hmac" takes the HmacMD5 of the joined text keyed by
     * the secret. The digest is given as upper-case hex.
     */
    public static String signRequest(Map<String, String> params, String secret, String signType) throws IOException {
        StringBuilder joined = new StringBuilder();
        // The TreeMap sorts by key in String order, and a null key throws. With {b=2, a=1, c=""},
        // c is skipped and the joined text is "a1b2".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!RenvivexStringUtils.isEmpty(entry.getKey()) && !RenvivexStringUtils.isEmpty(entry.getValue())) {
                joined.append(entry.getKey()).append(entry.getValue());
            }
        }
        byte[] digest;
        try {
            if (Constants.SIGN_METHOD_HMAC.equals(signType)) {
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(CodecUtils.string2byte(secret), "HmacMD5"));
                digest = mac.doFinal(CodecUtils.string2byte(joined.toString()));
            } else if (Constants.SIGN_METHOD_MD5.equals(signType)) {
                // The secret goes on both ends, e.g. "s" + "a1b2" + "s" = "sa1b2ss".
                digest = MessageDigest.getInstance("MD5").digest(CodecUtils.string2byte(secret + joined + secret));
            } else {
                throw new IOException("unknown sign type: " + signType);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Formatter treats a negative byte as unsigned, so -1 gives "FF". Each byte takes two
            // digits, and an MD5 digest gives 32 characters.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
