package com.prisazo.AI.mengbaoqiyuji.DeviceInfo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;
import android.view.WindowManager;

/**
 * Reads the system version, the processor and the camera the game will use into a DeviceInfoParam.
 */
public class DeviceInfoImpl {
    // Camera2 output formats the algorithm can take, in order of preference.
    private static final int[] IMAGE_FORMATS = {
            ImageFormat.YUV_420_888, ImageFormat.FLEX_RGBA_8888, ImageFormat.FLEX_RGB_888};

    /**
     * Android tells no GPU core count, so gpuCoreNum stays 0. Camera access errors are thrown to
     * the caller.
     */
    public void GetDeviceInfoImpl(Context context, DeviceInfoParam param) throws Exception {
        param.setSysVersion(Build.VERSION.SDK_INT);
        // The count of processors available to the VM.
        param.setCpuCoreNum(Runtime.getRuntime().availableProcessors());
        param.setGpuCoreNum(0);

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds = cameraManager.getCameraIdList();
        param.setCameraNum(cameraIds.length);
        // With no camera, the ID, facing, rotations and image fields keep their defaults, and
        // imgFormat stays -1.
        if (cameraIds.length == 0) {
            return;
        }

        // The front camera when there is one, else the first.
        String cameraId = cameraIds[0];
        for (String id : cameraIds) {
            Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // A camera that reports no facing is never taken as the front one.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                cameraId = id;
                break;
            }
        }
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        param.setCameraID(cameraId);
        // A missing facing is counted as back, so mirrorFlag stays false.
        param.setCameraFacing(facing == null ? CameraCharacteristics.LENS_FACING_BACK : facing);
        param.setSensorRotation(sensorOrientation == null ? 0 : sensorOrientation);
        param.setMirrorFlag(param.getCameraFacing() == CameraCharacteristics.LENS_FACING_FRONT);

        // The format stays -1 when the camera offers none of them, which sends the camera start to
        // CameraX.
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        for (int format : IMAGE_FORMATS) {
            if (map != null && map.isOutputSupportedFor(format)) {
                // Takes the first size the map lists for the format, not a chosen one.
                Size size = map.getOutputSizes(format)[0];
                param.setImgFormat(format);
                param.setImgWidth(size.getWidth());
                param.setImgHeight(size.getHeight());
                break;
            }
        }

        // The same rule as the orientation listener: the front camera adds the display rotation
        // and mirrors, the back camera subtracts it.
        int degrees = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        // getRotation gives 0..3, so degrees is 0, 90, 180 or 270. Front, sensor 270, display 0:
        // (360 - 270) % 360 = 90. Back, sensor 90, display 90: (90 - 90 + 360) % 360 = 0. Both
        // results stay in 0..359.
        if (param.isMirrorFlag()) {
            param.setRotation((360 - (param.getSensorRotation() + degrees) % 360) % 360);
        } else {
            param.setRotation((param.getSensorRotation() - degrees + 360) % 360);
        }
    }
}
