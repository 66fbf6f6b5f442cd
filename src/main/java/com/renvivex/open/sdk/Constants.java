/*
 * Names a UTF-8 charset and two signing method identifiers, "hmac" and "md5".
 */
package com.renvivex.open.sdk;

public abstract class Constants {

    public static final String CHARSET_UTF8 = "utf-8";

    public static final String SIGN_METHOD_HMAC = "hmac";

    public static final String SIGN_METHOD_MD5 = "md5";
}
