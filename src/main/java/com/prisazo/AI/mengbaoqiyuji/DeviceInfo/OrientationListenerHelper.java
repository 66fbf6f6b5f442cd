/*
 * Turns device orientation events into a camera frame rotation and pushes it to the camera helpers
 * passed in. Each event only triggers the work: unknown orientations are skipped, and otherwise
 * the current display rotation is read, converted to degrees and combined with the sensor
 * orientation. Front and back lenses use different formulas. The last value sent is cached, so the
 * helpers are called only when the result changes.
 */
package com.prisazo.AI.mengbaoqiyuji.DeviceInfo;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.prisazo.AI.mengbaoqiyuji.Camera.Camera2Helper;
import com.prisazo.AI.mengbaoqiyuji.Camera.CameraXHelper;
import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;

public class OrientationListenerHelper extends OrientationEventListener {

    private Context m_context;
    /**
     * Last rotation sent to the helpers. It starts at 0, so a first computed value of 0 is never
     * pushed.
     */
    private int currentRotation = 0;

    //相机参数
    private int m_sensorOrientation = 0;
    private int m_cameraFacing = 0;
    private Camera2Helper m_camera2Helper = null;
    private CameraXHelper m_cameraXHelper = null;

    private static final String TAG = "OrientationListenerHelper";


    public OrientationListenerHelper(Context context, int sensorOrientation, int cameraFacing, Camera2Helper camera2Helper, CameraXHelper cameraXHelper) {
        super(context);
        m_context = context;

        m_sensorOrientation = sensorOrientation;
        m_cameraFacing = cameraFacing;
        m_camera2Helper = camera2Helper;
        m_cameraXHelper = cameraXHelper;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int rotation = 0;
        int degrees = 0;
        int rotate = 0;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        WindowManager windowManager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        rotation = display.getRotation();

        //获取屏幕方向
        DrLog.i(TAG, "screen, rotation: " + rotation);

        // Any value outside the four Surface constants leaves degrees at 0.
        switch (rotation){
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
                degrees = 0;
                break;
        }

        DrLog.i(TAG, "degrees, rotation: " + degrees);

        //设置相机参数
        if(m_cameraFacing == CameraCharacteristics.LENS_FACING_FRONT)
        {
            // Front lens: sensor 270 with display 0 gives (360 - 270) % 360 = 90, and sensor 270
            // with display 90 gives (360 - 0) % 360 = 0.
            rotate = (360-(m_sensorOrientation+degrees)%360)%360;
        }
        else {
            // Back lens: adding 360 keeps the result non-negative. For example, sensor 90 with
            // display 270 gives (90 - 270 + 360) % 360 = 180.
            rotate = ((m_sensorOrientation - degrees) + 360) % 360;
        }
        //判断是否变化
        if(rotate != currentRotation)
        {
            currentRotation = rotate;
            // Either helper may be null, and each non-null one gets the same value.
            if(m_camera2Helper != null)
            {
                m_camera2Helper.setmRotation(rotate);
            }

            if(m_cameraXHelper != null)
            {
                m_cameraXHelper.setmRotation(currentRotation);
            }

            DrLog.i(TAG, "Camera information, rotation: " + currentRotation);
        }
    }
}
