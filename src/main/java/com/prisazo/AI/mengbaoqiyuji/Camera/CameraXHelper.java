/*
 * Shows a CameraX preview through a GL view and forwards the pixel buffers that view reports to
 * the native processing call. The constructor resolves the camera provider at once. OpenCameraX
 * then runs bindPreview on the main thread, which attaches the preview to the view, registers this
 * object as its texture listener, keeps only the camera whose Camera2 id matches, and binds to the
 * context's lifecycle. Each onTextureChanged copies the frame and passes it on with the current
 * mirror and rotation values, but only while mConsumerOpS is true. CloseCameraX unbinds and resets
 * the status.
 */
package com.prisazo.AI.mengbaoqiyuji.Camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;
import com.prisazo.AI.mengbaoqiyuji.Utils.JniServices;
import com.prisazo.AI.mengbaoqiyuji.Utils.PoseLandmarkerHelper;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CameraXHelper implements GLCameraView.OnTextureChangedListener {
    private final String TAG = "CameraXHelper";
    private ProcessCameraProvider processCameraProvider;
    private final ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private final String mCameraId;
    private final GLCameraView mPreviewEglView;
    private PoseLandmarkerHelper mPoseLandmarkerHelper;
    private final JniServices mJniServices;
    // android context
    private final Context mContext;
    // public flag
    public boolean mConsumerOpS = false;
    public boolean mMirrorFlag = false;
    public int mRotation = 0;
    public int mRecognitionMode = 0;
    /**
     * Set by this class to 1 after a successful bind, to 2 when binding throws, and to -1
     * initially and in CloseCameraX.
     */
    public int cameraXStatus = -1;

    public CameraXHelper(Context context,
                         String cameraId,
                         GLCameraView previewEglView,
                         JniServices jniService,
                         PoseLandmarkerHelper poseLandmarkerHelper){
        mContext = context;
        mCameraId = cameraId;
        mPreviewEglView = previewEglView;
        mPoseLandmarkerHelper = poseLandmarkerHelper;
        mJniServices = jniService;

        cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        try {
            // Blocks the constructing thread until the provider is available. If this throws, the
            // field stays null, bindPreview's first use of it throws, and its catch sets status 2.
            processCameraProvider = cameraProviderFuture.get();
        } catch (Exception e) {
            Log.e(TAG, "camera information, GetDeviceInfo Exception: " + e.toString());
        }
    }

    public int getmRotation() {
        return mRotation;
    }

    public void setmRotation(int mRotation) {
        this.mRotation = mRotation;
    }

    public boolean ismMirrorFlag() {
        return mMirrorFlag;
    }

    public void setmMirrorFlag(boolean mMirrorFlag) {
        this.mMirrorFlag = mMirrorFlag;
    }

    public int getCameraXStatus() {
        return cameraXStatus;
    }

    public void setCameraXStatus(int cameraXStatus) {
        this.cameraXStatus = cameraXStatus;
    }

    public int getmRecognitionMode() {
        return mRecognitionMode;
    }

    public void setmRecognitionMode(int mRecognitionMode) {
        this.mRecognitionMode = mRecognitionMode;
    }

    public boolean ismConsumerOpS() {
        return mConsumerOpS;
    }

    public void setmConsumerOpS(boolean mConsumerOpS) {
        this.mConsumerOpS = mConsumerOpS;
    }

    /**
     * open camera x
     */
    public void OpenCameraX() {
        // The get() in the constructor already waited for the future, so bindPreview runs promptly
        // on the main executor. Calling this again rebinds, because bindPreview unbinds every use
        // case first.
        cameraProviderFuture.addListener(this::bindPreview, ContextCompat.getMainExecutor(mContext));
    }

    /**
     * bind preview
     */
    @SuppressLint("RestrictedApi")
    private void bindPreview() {

        try {
            Preview preview = new Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .build();

            mPreviewEglView.attachPreview(preview);
            // From here on the view calls onTextureChanged on this object, and those calls are
            // dropped until mConsumerOpS is true.
            mPreviewEglView.setOnTextureChangedListener(this);

            DrLog.e(TAG, "camera information: cameraX previewEglView finish ");

            /**
             * CameraX select a camera
             */
            Log.e(TAG, "camera information, mCameraId: " + mCameraId);
            // Each camera's Camera2 id is compared with mCameraId using equals, so the match must
            // be exact; with no match the filter returns an empty list.
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .addCameraFilter(new CameraFilter() {
                        @NonNull
                        @Override
                        public List<CameraInfo> filter(@NonNull List<CameraInfo> list) {
                            List<CameraInfo> allowedCameraList = new ArrayList<>();
                            for (CameraInfo cameraInfo : list) {
                                //用Camera2CameraInfo.from获取扩展对象

                                @SuppressLint("RestrictedApi")
                                Camera2CameraInfo camera2CameraInfo = Camera2CameraInfo.from(cameraInfo);
                                // Camera2CameraInfo.from reads the Camera2 id behind each CameraX
                                // entry so it can be compared with the id given to the
                                // constructor.
                                String cameraId = camera2CameraInfo.getCameraId();
                                // 条件判断只允许用ID为mCameraId的Camera
                                if (cameraId.equals(mCameraId)) {
                                    allowedCameraList.add(cameraInfo);
                                }
                            }
                            return allowedCameraList;
                        }
                    })
                    .build();

            // Unbind Use Cases before rebinding
            processCameraProvider.unbindAll();

            // Bind Use Cases to Camera
            processCameraProvider.bindToLifecycle((LifecycleOwner) mContext, cameraSelector, preview);

            // Bind success
            cameraXStatus = 1;
        } catch (Exception e) {
            // Any failure in the block ends here with status 2: a null provider, a context that is
            // not a LifecycleOwner (the cast throws ClassCastException), or a bind error.
            cameraXStatus = 2;
            Log.e(TAG, "camera information, cameraX Use case binding failed: " + e.getMessage());
        }

    }

    @Override
    public void onTextureChanged(ByteBuffer buffer, int width, int height, long timeStamp) {
        // Frames that arrive while the consumer is off are dropped without copying, and one log
        // line is written per dropped frame.
        if (!mConsumerOpS) {
            Log.e(TAG, "camera information, onTextureChanged mConsumerOpS is false");
            return;
        }

        /**
         * Texture buffer to Byte Array
         */
        // Create the byte array with the correct length
        byte[] data = new byte[buffer.remaining()];
        // 将数据读取到数组中
        buffer.rewind();
        // The array is sized from remaining() before the rewind and then filled from index 0.
        buffer.get(data);

        // Format code 2 is the value Camera2Helper sends for FLEX_RGBA_8888 images. The timestamp
        // comes from the view, not from System.nanoTime().
        mJniServices.DLProcessJni(data,
                width,
                height,
                2,
                timeStamp,
                mMirrorFlag,
                mRotation);
    }

    public void CloseCameraX() {
        // The status resets even when the provider never resolved, in which case unbinding is
        // skipped. The listener registered on the GL view stays in place.
        cameraXStatus = -1;
        if (processCameraProvider != null) {
            processCameraProvider.unbindAll();
        }
    }

    /**
     * ImageProxy To Byte Array
     *
     * @param image ImageProxy from cameraX
     * @return bytes of the first plane
     */
    private byte[] ConvertImageProxyToByte(ImageProxy image) {

        // Create the byte array with the correct length
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();

        // remaining() counts from the buffer's current position, so bytes already read are left
        // out, and get() moves the position to the limit.
        int ySize = yBuffer.remaining();
        byte[] data = new byte[ySize];
        yBuffer.get(data);

        return data;
    }

    /**
     * Detect pose
     * @param bitmap bitmap
     * @param rotation value passed to the pose landmarker
     * @param mirror flag passed to the pose landmarker
     */
    private void DetectPose(Bitmap bitmap, int rotation, boolean mirror) {
        if (mPoseLandmarkerHelper != null) {
            mPoseLandmarkerHelper.detectLiveStream(bitmap, rotation, mirror);
        }
    }
}
