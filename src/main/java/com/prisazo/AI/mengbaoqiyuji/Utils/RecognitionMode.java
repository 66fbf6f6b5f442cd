package com.prisazo.AI.mengbaoqiyuji.Utils;

//识别模式
public class RecognitionMode {
    //DrMode 点亮东然
    public static final int DrMode = 0;
    //OhShape 识别姿态 过圆门
    public static final int OhShape = 1;
    //ClassicSkeleton 识别姿态 表演形象
    public static final int ClassicSkeleton = 2;
}
