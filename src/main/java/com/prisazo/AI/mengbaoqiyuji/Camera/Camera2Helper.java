package com.prisazo.AI.mengbaoqiyuji.Camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;
import com.prisazo.AI.mengbaoqiyuji.Utils.JniServices;
import com.prisazo.AI.mengbaoqiyuji.Utils.PoseLandmarkerHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a Camera2 device, streams frames into an ImageReader and passes each frame's bytes to
 * JniServices.DLProcessJni while mConsumerOpS is true.
 */
public class Camera2Helper {
    private final String TAG = "Camera2Helper";
    // camera2 use private
    private String mCameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession cameraCaptureSession;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CaptureRequest.Builder captureRequestBuilder;
    // jni service
    private final JniServices mJniServices;
    private final PoseLandmarkerHelper mPoseLandmarkerHelper;
    private final ImageReader mImageReader;
    // android context
    private final Context mContext;
    // public flag
    public boolean mConsumerOpS = false;
    public boolean mMirrorFlag = false;
    public int mRotation = 0;
    public int mRecognitionMode = 0;
    // camera status: -1:release, 1:ready, 2:error; set on the camera's thread, read by the opener
    public volatile int camera2Status = -1;
    // optional extra output target for the capture session
    private Surface mOutputSurface;

    /**
     * rs
    */
    private final RenderScript rs;

    private final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;

    private Type.Builder yuvType;
    private Type.Builder rgbaType;
    private Allocation in;
    private Allocation out;

    /**
     *
     * @param context
     * @param cameraId
     * @param width
     * @param height
     * @param imageFormat: camera format, for example ImageFormat.YUV_420_888
     */
    public Camera2Helper(Context context,
                         String cameraId,
                         int width,
                         int height,
                         int imageFormat,
                         JniServices jniService,
                         PoseLandmarkerHelper poseLandmarkerHelper) {
        mContext = context;
        mCameraId = cameraId;
        mJniServices = jniService;
        mPoseLandmarkerHelper = poseLandmarkerHelper;

        rs = RenderScript.create(context);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

        // Acquire ImageReader
        mImageReader = ImageReader.newInstance(width, height, imageFormat, 5);
    }

    public int getCamera2Status() {
        return camera2Status;
    }

    public void setCamera2Status(int camera2Status) {
        this.camera2Status = camera2Status;
    }

    public int getmRotation() {
        return mRotation;
    }

    public void setmRotation(int mRotation) {
        this.mRotation = mRotation;
    }

    public int getmRecognitionMode() {
        return mRecognitionMode;
    }

    public void setmRecognitionMode(int mRecognitionMode) {
        this.mRecognitionMode = mRecognitionMode;
    }

    public boolean ismMirrorFlag() {
        return mMirrorFlag;
    }

    public void setmMirrorFlag(boolean mMirrorFlag) {
        this.mMirrorFlag = mMirrorFlag;
    }

    public boolean ismConsumerOpS() {
        return mConsumerOpS;
    }

    public void setmConsumerOpS(boolean mConsumerOpS) {
        this.mConsumerOpS = mConsumerOpS;
    }


    /**
     * create camera preview session
     */
    private void createCameraPreviewSession() {
        try {
            // Create a new capture request
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (mOutputSurface != null) {
                captureRequestBuilder.addTarget(mOutputSurface);
            }

            captureRequestBuilder.addTarget(mImageReader.getSurface());

            // Collect the output surfaces for the session
            List<Surface> surfaces = new ArrayList<>();
            if (mOutputSurface != null) {
                surfaces.add(mOutputSurface);
            }
            surfaces.add(mImageReader.getSurface());

            // Create a capture session
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                // When the capture session is successfully configured
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed and nulled by the disconnect or error
                    // callback before configuration finished.
                    if (cameraDevice == null) {
                        return;
                    }
                    cameraCaptureSession = session;

                    // Start a repeating capture request,
                    // this requests will continuously capture images for the image reader surface.
                    try {
                        // Frames reach the reader only through this repeating request. Without it
                        // the session is configured but idle.
                        cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(),
                                null,
                                backgroundHandler);

                        Log.e(TAG, "Capture session configuration complete");
                    } catch (CameraAccessException e) {
                        DrLog.e(TAG, "catch exception in onConfigured: " + e.getMessage());
                    }
                }

                // In cases where the configuration session fails and the session cannot be created.
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Log.e(TAG, "Capture session configuration failed");
                }
            }, null);
        } catch (CameraAccessException e) {
            DrLog.e(TAG, "catch exception in createCameraPreviewSession: " + e.getMessage());
        }
    }

    /**
     * open camera
     */
    public void OpenCamera2() {
        // openCamera is asynchronous: the device arrives later in onOpened on the background thread,
        // which then reports ready and builds the preview session.
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        // Without a camera manager the camera can't be opened and the background thread is not started
        if (cameraManager == null) {
            camera2Status = 2;
            DrLog.e(TAG, "camera information, camera2 can't get cameraManager");
            return;
        }

        // open camera
        try {
            // devices need to check permissions during the current runtime
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                // start background thread: the open's callbacks and the frames run on it
                startBackgroundThread();
                cameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                    // on camera successfully open callback
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        OnCameraOpen(camera);
                    }

                    // When the camera is unintentionally left
                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        OnCameraDisconnected();
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        OnCameraError();
                    }
                }, backgroundHandler);
            } else {
                camera2Status = 2;
            }
        } catch (CameraAccessException e) {
            camera2Status = 2;
            DrLog.e(TAG, "camera information, camera2 catch exception: " + e.getMessage());
            return;
        }
    }

    /**
     * camera opened callback
     * @param camera
     */
    public void OnCameraOpen(CameraDevice camera) {
        // camera opened, create preview session
        this.cameraDevice = camera;
        camera2Status = 1;
        createCameraPreviewSession();
    }

    /**
     * camera on disconnected
     */
    public void OnCameraDisconnected() {
        camera2Status = 2;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
            DrLog.d(TAG, "Camera device disconnected and closed.");
        } else {
            DrLog.w(TAG, "Camera device was already null on disconnect.");
        }
    }

    /**
     * camera2 error callback
     */
    public void OnCameraError() {
        camera2Status = 2;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
            DrLog.d(TAG, "Camera device disconnected and closed.");
        } else {
            DrLog.w(TAG, "Camera device was already null on disconnect.");
        }
    }

    /**
     * Starts a background thread and its Handler to run background callbacks and job.
     */
    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // frames are converted and processed on this thread, not on the opener's
        mImageReader.setOnImageAvailableListener(this::onImageAvailable, backgroundHandler);
    }

    /**
     * Stops the background thread and its Handler.
     */
    public void stopBackgroundThread() {
        // Status goes to -1 first, even if the thread is already gone.
        camera2Status = -1;
        if (backgroundThread != null) {
            // quitSafely lets messages already queued run, and join waits for the thread to end.
            // If interrupted, the fields keep their old values.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                DrLog.e(TAG, "catch exception in stopBackgroundThread: " + e.getMessage());
            }
        }
    }

    /**
     * close camera2
     */
    public void closeCamera() {
        // The session is closed before its device, and the background thread is stopped last.
        if (cameraCaptureSession != null) {
            cameraCaptureSession.close();
            cameraCaptureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        stopBackgroundThread();
    }

    /**
     * Convert Image to Byte Array
     * @param image
     * @return Byte Array
     */
    private byte[] ConvertToByte(Image image) {
        byte[] buffer = null;

        if (image.getFormat() == ImageFormat.YUV_420_888 || image.getFormat() == ImageFormat.NV21){
            // width and height for image
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // Image Y, U, V planes
            ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
            ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
            ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();

            int ySize = yBuffer.remaining();
            int uSize = uBuffer.remaining();
            int vSize = vBuffer.remaining();

            // Create the byte array with the correct length
            buffer = new byte[imageWidth * imageHeight * 3 / 2];

            byte[] bytesU = new byte[uSize];
            byte[] bytesV = new byte[vSize];

            // get() advances each buffer's position, so a second call on the same Image would read
            // nothing.
            vBuffer.get(bytesV, 0, vSize);
            uBuffer.get(bytesU, 0, uSize);

            // Y plane strides
            int rowStrideY = image.getPlanes()[0].getRowStride();
            int pixelStrideY = image.getPlanes()[0].getPixelStride();
            int bufferIndex = 0;

            // A fast bulk copy is possible only when rows are tightly packed, with no padding and
            // one byte per sample.
            if (rowStrideY == imageWidth && pixelStrideY == 1) {
                // Contiguous memory
                yBuffer.get(buffer, bufferIndex, imageWidth * imageHeight);
                bufferIndex += imageWidth * imageHeight;
            } else {
                // Non-contiguous memory, copy row by row
                byte[] bytesY = new byte[ySize];
                yBuffer.get(bytesY, 0, ySize);
                for (int row = 0; row < imageHeight; row++) {
                    for (int col = 0; col < imageWidth; col++) {
                        int yIndex = row * rowStrideY + col * pixelStrideY;
                        buffer[bufferIndex++] = bytesY[yIndex];
                    }
                }
            }

            // UV plane interleaving
            int rowStrideUV = image.getPlanes()[1].getRowStride();
            int pixelStrideUV = image.getPlanes()[1].getPixelStride();
            for (int row = 0; row < imageHeight / 2; row++) {
                for (int col = 0; col < imageWidth / 2; col++) {
                    // The U plane's strides index both V and U, so both chroma planes must share
                    // the same layout.
                    int uvIndex = row * rowStrideUV + col * pixelStrideUV;
                    // V comes before U, which is what makes the order NV21 rather than NV12.
                    buffer[bufferIndex++] = bytesV[uvIndex];
                    buffer[bufferIndex++] = bytesU[uvIndex];
                }
            }
        }else if (image.getFormat() == ImageFormat.FLEX_RGBA_8888) {
            ByteBuffer r = image.getPlanes()[0].getBuffer();
            ByteBuffer g = image.getPlanes()[1].getBuffer();
            ByteBuffer b = image.getPlanes()[2].getBuffer();
            ByteBuffer a = image.getPlanes()[3].getBuffer();

            int rSize = r.remaining();
            int gSize = g.remaining();
            int bSize = b.remaining();
            int aSize = a.remaining();

            // Returns null when the channel sizes differ.
            if (rSize != gSize || gSize != bSize || bSize != aSize) {
                Log.e(TAG, "RGBA channel size mismatch!");
                return buffer;
            }

            buffer = new byte[rSize + gSize + bSize + aSize];

            int bufferIndex = 0;
            r.get(buffer, bufferIndex, rSize);
            bufferIndex += rSize;
            g.get(buffer, bufferIndex, gSize);
            bufferIndex += gSize;
            b.get(buffer, bufferIndex, bSize);
            bufferIndex += bSize;
            a.get(buffer, bufferIndex, aSize);
        } else if (image.getFormat() == ImageFormat.FLEX_RGB_888) {
            ByteBuffer r = image.getPlanes()[0].getBuffer();
            ByteBuffer g = image.getPlanes()[1].getBuffer();
            ByteBuffer b = image.getPlanes()[2].getBuffer();

            int rSize = r.remaining();
            int gSize = g.remaining();
            int bSize = b.remaining();

            buffer = new byte[rSize + gSize + bSize];

            int bufferIndex = 0;
            r.get(buffer, bufferIndex, rSize);
            bufferIndex += rSize;
            g.get(buffer, bufferIndex, gSize);
            bufferIndex += gSize;
            b.get(buffer, bufferIndex, bSize);
        }
        return buffer;
    }

    /**
     * Convert Image to Bitmap
     * @param image
     * @return Bitmap
     */
    private Bitmap ConvertToBitmap(Image image, byte[] bytes) {
        Bitmap bitmap;

        if (image.getFormat() == ImageFormat.FLEX_RGBA_8888){
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            buffer.rewind();

            int bytesLength = buffer.remaining(); // 获取实际图像数据长度
            bytes = new byte[bytesLength]; // 创建字节数组
            buffer.get(bytes); // 将ByteBuffer内容复制到字节数组

            return BitmapFactory.decodeByteArray(bytes,0,bytesLength);
        } else if (image.getFormat() == ImageFormat.FLEX_RGB_888) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            buffer.rewind();

            int bytesLength = buffer.remaining(); // 获取实际图像数据长度
            bytes = new byte[bytesLength]; // 创建字节数组
            buffer.get(bytes); // 将ByteBuffer内容复制到字节数组

            return BitmapFactory.decodeByteArray(bytes,0,bytesLength);
        }

        // type
        yuvType = new Type.Builder(rs, Element.U8(rs)).setX(bytes.length);
        in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        // target bitmap
        rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs))
                .setX(image.getWidth()).setY(image.getHeight());
        // The output is width x height RGBA, matching the Bitmap created below.
        out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

        // do convert
        in.copyFrom(bytes);  // 字节组拷贝到 Allocation

        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);

        bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        out.copyTo(bitmap); // Allocation 内容拷贝到 bitmap
        return bitmap;
    }

    /**
     * The image available callback for ImageReader.
     * @param reader An ImageReader to listen to. : ImageReader
     */
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage drops older queued frames, so slow processing skips frames rather
        // than lagging.
        Image image = reader.acquireLatestImage();

        // Acquire next image failed
        if (image == null) {
            return;
        }

        // Consumer not ready to use
        if (!mConsumerOpS) {
            // The image is closed even when unused, so the reader's slots are freed.
            image.close();
            return;
        }

        // Convert Image to Byte Array
        byte[] bytes = ConvertToByte(image);

        int format = image.getFormat();
        // The codes are 0 = YUV_420_888, 1 = RGB, 2 = RGBA. NV21 maps to -1 even though its bytes
        // were converted to NV21; PRIVATE images have no planes, so their bytes are null.
        int imageFormat = switch (format){
            case ImageFormat.YUV_420_888 -> 0;
            case ImageFormat.FLEX_RGB_888 -> 1;
            case ImageFormat.FLEX_RGBA_8888 -> 2;
            default -> -1;
        };

        // send data to jniServices
        mJniServices.DLProcessJni(bytes,
                image.getWidth(),
                image.getHeight(),
                imageFormat,
                System.nanoTime(),
                mMirrorFlag,
                mRotation);
        // close image so the reader can deliver the next one
        image.close();
    }

    /**
     * Does nothing when no PoseLandmarkerHelper was given.
     */
    private void DetectPose(Bitmap bitmap, int rotation, boolean mirror) {
        if (mPoseLandmarkerHelper != null){
            mPoseLandmarkerHelper.detectLiveStream(bitmap, rotation, mirror);
        }
    }
}
