package com.prisazo.AI.mengbaoqiyuji;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test shadows for the hosts that are not on this device: what Robolectric's camera lacks, and the
 * WeChat app.
 */
public class HostShadows {

    /**
     * A capture session asked for with a null handler calls back on the current looper, as on a
     * device, instead of failing.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class CaptureSessionShadow extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            // A null handler is replaced by the calling thread's looper, so callbacks arrive on
            // the thread that asked for the session.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /**
     * The camera sensor: each YUV_420_888 image shows a dark scene with the bright area in it. A
     * PRIVATE image has no planes.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class SensorShadow extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * Volatile: the test thread sets it, and the camera thread reads it when planes are built.
         */
        public static volatile Rect brightArea = new Rect();

        @org.robolectric.annotation.RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
            int width = getWidth();
            int height = getHeight();
            byte[] luma = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Luma is 230 inside the area and 20 outside; Rect.contains excludes the right
                    // and bottom edges.
                    luma[y * width + x] = (byte) (brightArea.contains(x, y) ? 230 : 20);
                }
            }
            // Each chroma plane is a quarter of the luma size: 640x480 gives 76800 bytes. A value
            // of 128 means no colour.
            byte[] chroma = new byte[width * height / 4];
            Arrays.fill(chroma, (byte) 128);
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, numPlanes);
            // A PRIVATE reader asks for zero planes, so an empty array is returned.
            if (numPlanes == 0) {
                return planes;
            }
            Array.set(planes, 0, plane(planeClass, width, luma));
            // U and V each get their own copy, so the two planes never share a buffer.
            Array.set(planes, 1, plane(planeClass, width / 2, chroma.clone()));
            Array.set(planes, 2, plane(planeClass, width / 2, chroma.clone()));
            return planes;
        }

        private Object plane(Class<?> planeClass, int rowStride, byte[] bytes) throws Exception {
            // Arguments are the owning image, the row stride, a pixel stride of 1 and the plane's
            // bytes.
            return ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, rowStride),
                    ClassParameter.from(int.class, 1),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(bytes)));
        }
    }

    /**
     * WeChat is not installed: the SDK's requests are recorded and, as without the app, not sent.
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class WeChatShadow {
        /**
         * The list is static, so each test clears it. It is copy-on-write because requests may be
         * added from other threads.
         */
        public static final List<BaseReq> requests = new CopyOnWriteArrayList<>();

        @Implementation
        public boolean sendReq(BaseReq request) {
            requests.add(request);
            // Returning false is the SDK's answer for a request that was not sent.
            return false;
        }
    }
}
