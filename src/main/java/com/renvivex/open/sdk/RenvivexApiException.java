/*
 * Unchecked API error carrying a numeric code and a message that getMessage returns without the
 * code.
 */
package com.renvivex.open.sdk;

public class RenvivexApiException extends RuntimeException {
    private final int code;
    private final String message;

    public RenvivexApiException(int statusCode, String message) {
        super(statusCode + " " + message);
        this.code = statusCode;
        this.message = message;
    }

    /**
     * Wrapping another exception always gives code 400 and a fixed message.
     */
    public RenvivexApiException(Exception e) {
        super(e);
        this.code = 400;
        this.message = "SDK ERROR, 烦请联系希沃开放平台管理员上报BUG";
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
