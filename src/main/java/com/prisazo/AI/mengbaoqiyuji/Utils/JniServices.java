/*
 * Loads the native algorithm library from the app's private files directory when the class is
 * first initialized, and exposes its entry points as native instance methods. A missing file or a
 * failed load is only logged, so the class still initializes. Any later call to a native method
 * then throws UnsatisfiedLinkError.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

import android.content.res.AssetManager;

import com.prisazo.AI.mengbaoqiyuji.OverrideUnityActivity;
import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;

import java.io.File;

public class JniServices {
    private static final String TAG = "JniServices";

    static  {
        try {
            String libName = "algorithm_resources/libAlgorithmServices.so";
            // OverrideUnityActivity.getAppContext() must return a context before this class is
            // first touched. The file is looked up under the algorithm_resources folder of the
            // files directory.
            File libFile = new File(OverrideUnityActivity.getAppContext().getFilesDir(), libName);

            String libPath = libFile.getAbsolutePath();
            DrLog.d(TAG, "init services, library libAlgorithmServices path: " + libPath );
            if(libFile.exists())
            {
                // System.load needs an absolute path, unlike System.loadLibrary, which searches
                // the app's native library directory.
                System.load(libPath);
            }
            else {
                DrLog.e(TAG, "init services, library libAlgorithmServices not exit: " + libPath);
            }
        }
        catch (Exception | UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it is named in the catch to
            // keep class initialization from failing.
            DrLog.e(TAG, "init services, load library libAlgorithmServices failed: " + e.toString());
        }
    }
    public native boolean InitAlgorithmJni(AssetManager assetManager, String platform, String deviceModel);
    public native boolean SetFrameTaskActiveJni(boolean activeTask);

    public native OverrideUnityActivity.DaoMetaDatas GetDaoMetaDatasJni(int count);

    public native boolean SetUploadImageJni(String fileName, String textureId, String intrinsics);

    public native void UpdateSkeletonDataJni(float[] x, float[] y, float[] z, float[] visibility, float[] presence, float[] keypoints);

    public native boolean DLProcessJni(byte[] frame, int width, int height, int format,
                                                       long timestamp, boolean mirror, int rotation);

    public native OverrideUnityActivity.DLScheduleData CheckDLLoadJni();
}
