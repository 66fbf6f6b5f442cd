package com.renvivex.open.sdk.auth;

/**
 * 鉴权方式，分为Oauth2和InnerOauth
 */
public interface RenvivexAppAuth {

}
