/*
 * Integer channel identifiers, one per distribution target, with non-contiguous values.
 * SendLogTask sends the literal string "203", equal to XiaoMiPhone, rather than reading this
 * class.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

public class DrChannelCodes {
    // 用于测试
    public static final int TestTV = 100;
    //华为盒子 101
    public static final int HuaWeiTV = 101;
    //海信电视 102
    public static final int HaiXinTV = 102;
    //小米盒子 103
    public static final int XiaoMiTV = 103;

    //当贝盒子 115
    public static final int DangBei = 115;

    // 小天才 3
    public static final int XiaoTianCai = 3;

    // apple 237
    public static final int Apple = 237;

    //华为手机 201
    public static final int HuaWeiPhone = 201;
    //小米手机 203
    public static final int XiaoMiPhone = 203;
}
