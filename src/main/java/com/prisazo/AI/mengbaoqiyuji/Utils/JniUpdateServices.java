/*
 * Loads libAlgorithmUpdateServices by its short name from the app's native library directory when
 * the class initializes, and declares its native entry points. A load failure is only logged, so
 * the native methods throw UnsatisfiedLinkError when called.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

import com.prisazo.AI.mengbaoqiyuji.OverrideUnityActivity;
import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;

public class JniUpdateServices {
    private static final String TAG = "JniUpdateServices";

    static  {
        try {
            System.loadLibrary("AlgorithmUpdateServices");
        }
        catch (Exception | UnsatisfiedLinkError e) {
            DrLog.e(TAG, "init services, load library libAlgorithmUpdateServices failed: " + e.toString());
        }
    }
    public native OverrideUnityActivity.DLScheduleData CheckDLUpdateJni();
    public native boolean CheckUpdateAlgorithmJni(String url, String abi, String version, String libraryDir);

    public native boolean CheckGPUJni();

    public native int SetUpdateStateJni(int state);
}
