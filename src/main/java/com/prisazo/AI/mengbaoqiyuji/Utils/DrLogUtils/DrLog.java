/*
 * Each method passes its tag and message unchanged to the android.util.Log call of the same level.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils;

import android.util.Log;

/**
 * The game's log calls, written to android.util.Log.
 */
public class DrLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
