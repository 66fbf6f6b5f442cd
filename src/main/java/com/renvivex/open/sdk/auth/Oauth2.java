package com.renvivex.open.sdk.auth;

/**
 * Auth that carries only a token.
 */
public interface Oauth2 extends RenvivexAppAuth {
    /**
     * 设置Auth-Token<br>
     *
     * @param authToken authToken
     */
    void setAuthToken(final String authToken);
}
