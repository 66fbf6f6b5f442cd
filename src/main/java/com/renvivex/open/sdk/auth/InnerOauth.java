package com.renvivex.open.sdk.auth;

/**
 * Auth that carries both a token and a caller IP.
 */
public interface InnerOauth extends RenvivexAppAuth {
    /**
     * 设置Auth-Token<br>
     *
     * @param authToken authToken
     */
    void setAuthToken(final String authToken);

    /**
     * For Inner App
     *
     * @param authIp authIp
     */
    void setAuthIp(final String authIp);
}
