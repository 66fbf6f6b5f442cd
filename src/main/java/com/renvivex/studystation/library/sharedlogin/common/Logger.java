/*
 * Writes debug, info and error messages to the Android log under a settable tag. Nothing is
 * written unless the static isDebug flag is true, and it starts out false.
 */
package com.renvivex.studystation.library.sharedlogin.common;

import android.util.Log;

/**
 * Description：日志输出工具类
 **/
@SuppressWarnings("unused")
public class Logger {

    private static final String DEFAULT_TAG = "StudyStationSharedLogin";

    /**
     * Can be reassigned at runtime; every later call uses the new tag.
     */
    public static String tag = DEFAULT_TAG;

    public static Boolean isDebug = false;

    public static void logD(String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void logI(String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void logE(String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
