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
            File libFile = new File(OverrideUnityActivity.getAppContext().getFilesDir(), libName);

            String libPath = libFile.getAbsolutePath();
            DrLog.d(TAG, "init services, library libAlgorithmServices path: " + libPath );
            if(new File(libPath).exists())
            {
                System.load(libPath);
            }
            else {
                // If the file is missing, loading is skipped and every native call below will fail
                // at call time.
                DrLog.e(TAG, "init services, library libAlgorithmServices not exit: " + libPath);
            }
        }
        catch (Exception | UnsatisfiedLinkError e) {
            DrLog.e(TAG, "init services, load library libAlgorithmServices failed: " + e.toString());
        }
    }
    public native boolean InitAlgorithmJni(AssetManager assetManager, String job_id, String root_path);
    public native boolean SetFrameTaskActiveJni(boolean activeTask);

    public native OverrideUnityActivity.DaoMetaDatas GetDaoMetaDatasJni(int daoId);

    public native boolean SetUploadImageJni(String job_id, String motion_id, String job_bg_id);

    public native void UpdateSkeletonDataJni( float[] head_q0, float[] left_hand_q0, float[] right_hand_q0, float[] spine_q0, float[] left_leg_q0, float[] right_leg_q0);

    public native boolean DLProcessJni(byte[] yuvI420, int skeletonType, int poseTypeId, int datVersion,
                                                       long dataOffset, boolean forceUpdate, int width);

    public native OverrideUnityActivity.DLScheduleData CheckDLLoadJni();
}
