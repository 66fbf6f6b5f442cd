package com.renvivex.open.sdk.auth;

import com.renvivex.open.sdk.Constants;

/**
 * The app's id and secret; requests are signed with the secret by the HMAC method.
 */
public class Account {
    private final String appId;
    /**
     * Used as the HmacMD5 key when requests are signed.
     */
    private final String appSecret;

    public Account(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Always HMAC. SignUtils.signRequest takes this as its signType.
     */
    public String getSignType() {
        return Constants.SIGN_METHOD_HMAC;
    }
}
