/*
 * Integer status codes for resource loading, algorithm initialization, authorization and wearable
 * connection states. The values run from 1 to 10 without gaps, so each code is unique and can be
 * compared directly as an int.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

public class DrBusinessCodes {
    /*================  loading ================*/
    //开始加载资源
    public static final int Loading = 1;
    //加载资源失败
    public static final int LoadingFailed = 2;
    //加载资源成功
    public static final int LoadingSuccess = 3;

    /*================  初始化算法失败原因 ================*/
    // 未初始化
    public static final int NoInitialized = 4;
    /*================  安全服务 ================*/
    // 未授权 无可用设备
    public static final int NoAvailableDevice = 5;
    // 未授权 有可用设备
    public static final int HasAvailableDevice = 6;
    // 授权失败无可用设备
    public static final int AuthorizationFailed = 7;
    // 授权成功
    public static final int AuthorizationSuccess = 8;

    /*================  Wear-Engine ================*/
    // 未连接watch
    public static final int NoWearEngineDevice = 9;
    // 已连接watch
    public static final int HasWearEngineDevice = 10;
}
