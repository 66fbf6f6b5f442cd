/*
 * Integer result codes handed to OnSharedLoginCallback, where NO_ERROR (0) marks success; the HTTP
 * path may also pass its own task codes through unchanged.
 */
package com.renvivex.studystation.library.sharedlogin;

public interface ErrorCode {
    /**
     * 未发生错误，一切正常
     */
    int NO_ERROR = 0;
    /**
     * 未知错误
     */
    int UNKNOWN_ERROR = 1;
    /**
     * 设备不支持
     */
    int DEVICE_NOT_SUPPORTED = 1000;
    /**
     * 未登录账户
     */
    int NO_LOGGED_ACCOUNT = 1001;
    /**
     * 用户拒绝授权登录
     */
    int USER_DECLINED = 1003;
}
