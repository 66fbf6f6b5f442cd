/*
 * Exercises MainUnityActivity's two camera paths. Camera2 runs through camera2Helper; CameraX runs
 * through cameraXHelper when the only camera offers just PRIVATE output. The tests also cover the
 * preview views and orientation handling. Frames come from HostShadows.SensorShadow, which paints
 * a dark image with a bright rectangle. The loaded algorithm is expected to report that rectangle
 * through GetDaoMetaDatasJni while SetConfiguration has detection on. Camera2 callbacks run on the
 * helper's background looper, so tests idle it through GameHost.idleCamera after starting the
 * camera or pushing a frame.
 */
package com.prisazo.AI.mengbaoqiyuji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.media.ImageReader;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.camera.camera2.impl.DisplayInfoManager;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.prisazo.AI.mengbaoqiyuji.Camera.Camera2Helper;
import com.prisazo.AI.mengbaoqiyuji.DeviceInfo.OrientationListenerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Start sequence shared by most tests: front camera, device check, library update and init,
     * then the Camera2 start. Idling the background looper last lets the open and session
     * callbacks run before anything is asserted.
     */
    private static MainUnityActivity startCamera2() throws InterruptedException {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        GameHost.updateAndInitAlgorithm(game);
        assertTrue(game.UnityStartCamera());
        GameHost.idleCamera(game);
        return game;
    }

    @Test
    public void camera2StartsOnceAndStartsAgainAfterClose() throws Exception {
        MainUnityActivity game = startCamera2();

        // A cameraVersion of 0 marks the Camera2 path; the CameraX test expects 1.
        assertEquals(0, game.cameraVersion);
        assertTrue(ReflectionHelpers.getField(game.camera2Helper, "cameraCaptureSession") != null);
        // A second start while a session is open is refused.
        assertFalse(game.UnityStartCamera());

        game.UnityCloseCamera();
        // Closing drops the capture session, which lets the next start succeed again.
        assertNull(ReflectionHelpers.getField(game.camera2Helper, "cameraCaptureSession"));
        assertTrue(game.UnityStartCamera());
    }

    @Test
    public void camera2ReportsAnErrorWhenTheCameraFails() throws Exception {
        MainUnityActivity game = startCamera2();
        // Status 1 follows a successful open, and 2 follows an error.
        assertEquals(1, game.camera2Helper.getCamera2Status());
        // As the device does when it fails after opening.
        game.camera2Helper.OnCameraError();
        assertEquals(2, game.camera2Helper.getCamera2Status());

        // Without the permission, a newly built helper is expected to report status 2 as soon as
        // it tries to open.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Camera2Helper helper = new Camera2Helper(game, "1", 640, 480, ImageFormat.YUV_420_888, game.mJniServices, null);
        helper.OpenCamera2();
        assertEquals(2, helper.getCamera2Status());
    }

    @Test
    public void privateFramesHaveNoPlanesToRead() throws Exception {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        GameHost.updateAndInitAlgorithm(game);
        // Detection is on, so any frame whose planes can be read would reach the algorithm.
        game.SetConfiguration(true, 0);
        Camera2Helper helper = new Camera2Helper(game, "1", 64, 48, ImageFormat.PRIVATE, game.mJniServices, null);
        helper.setmConsumerOpS(true);
        ImageReader reader = ReflectionHelpers.getField(helper, "mImageReader");
        // Locking and posting an empty canvas queues one PRIVATE image in the reader, and the
        // shadow gives such images zero planes.
        Canvas canvas = reader.getSurface().lockCanvas(null);
        reader.getSurface().unlockCanvasAndPost(canvas);

        // The method is called directly, not through the reader's listener, so no looper needs
        // idling.
        helper.onImageAvailable(reader);
        // With no planes read, the algorithm has no result to give.
        assertTrue(game.GetDaoMetaDatasJni(1).isNull);
    }

    @Test
    public void cameraNeedsThePermission() {
        // The camera exists, but startGame(false) withholds the camera permission.
        GameHost.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270, ImageFormat.YUV_420_888);
        MainUnityActivity game = GameHost.startGame(false);
        game.CheckDeviceAndroid("test-model", "test-gpu");

        assertFalse(game.UnityStartCamera());
    }

    @Test
    public void camera2FramesReachTheAlgorithmWhileConfigured() throws Exception {
        MainUnityActivity game = startCamera2();

        game.SetConfiguration(true, 0);
        // The bright area spans x 100 to 300 and y 50 to 200. Rect.contains excludes the right and
        // bottom edges, so the bright pixels end at 299 and 199, which is the expected box.
        GameHost.pushFrame(game, new Rect(100, 50, 300, 200));
        OverrideUnityActivity.DaoMetaDatas datas = game.GetDaoMetaDatasJni(10);
        assertFalse(datas.isNull);
        assertEquals(1, datas.daoMetaData.length);
        assertArrayEquals(new float[]{100, 50, 299, 199}, datas.daoMetaData[0].objectBbox, 0f);

        // With detection off, the next frame leaves no result: isNull is set and the array is
        // empty.
        game.SetConfiguration(false, 0);
        GameHost.pushFrame(game, new Rect(0, 0, 10, 10));
        datas = game.GetDaoMetaDatasJni(10);
        assertTrue(datas.isNull);
        assertEquals(0, datas.daoMetaData.length);
    }

    @Test
    public void cameraXIsTheFallbackWithoutYuvOrRgb() throws Exception {
        // The camera offers only PRIVATE output at 640x480, so no image format is chosen and
        // getImgFormat is -1.
        GameHost.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90, ImageFormat.PRIVATE);
        MainUnityActivity game = GameHost.startGame(true);
        GameHost.updateAndInitAlgorithm(game);
        assertEquals(-1, game.deviceInfoParam.getImgFormat());
        DisplayInfoManager.Companion.releaseInstance();

        // Unity calls from its own thread; the CameraX start waits for the main thread's binding.
        boolean[] started = new boolean[1];
        Thread unity = new Thread(() -> started[0] = game.UnityStartCamera());
        unity.start();
        // Up to 2000 rounds alternate main-looper idling with 5 ms joins, about 10 s in all, so
        // the binding posted to the main thread can run while the Unity thread waits on it.
        for (int i = 0; i < 2000 && unity.isAlive(); i++) {
            GameHost.idle();
            unity.join(5);
        }
        try {
            assertTrue(started[0]);
            assertEquals(1, game.cameraVersion);

            game.SetConfiguration(true, 0);
            // An 8x4 RGBA image, 4 bytes per pixel, 128 bytes in all.
            ByteBuffer rgba = ByteBuffer.allocate(8 * 4 * 4);
            for (int pixel = 0; pixel < 32; pixel++) {
                // Pixel p sits at x = p % 8, y = p / 8, and only x 2 to 4 on row 1 is bright. For
                // example, p = 10 is (2, 1) and bright, while p = 13 is (5, 1) and dark.
                byte value = (byte) (pixel % 8 >= 2 && pixel % 8 <= 4 && pixel / 8 == 1 ? 250 : 10);
                rgba.put(new byte[]{value, value, value, (byte) 255});
            }
            rgba.rewind();
            game.cameraXHelper.onTextureChanged(rgba, 8, 4, 1L);
            // The expected box runs from x 2 to 4 on the single row y = 1, matching the bright run
            // painted above.
            assertArrayEquals(new float[]{2, 1, 4, 1}, game.GetDaoMetaDatasJni(1).daoMetaData[0].objectBbox, 0f);

            game.UnityCloseCamera();
            // Closing sets the CameraX status to -1 and takes the preview view out of its parent.
            assertEquals(-1, game.cameraXHelper.getCameraXStatus());
            assertNull(game.mPreviewEglView.getParent());
        } finally {
            // The provider is unbound and shut down in finally, so a failed assertion does not
            // leave use cases bound.
            ProcessCameraProvider provider = ProcessCameraProvider.getInstance(game).get();
            provider.unbindAll();
            provider.shutdownAsync();
        }
    }

    @Test
    public void previewIsPlacedAndShrunkBack() {
        MainUnityActivity game = GameHost.startGame(false);

        // Width 320, height 240, left margin 20 and top margin 40 are applied to both views alike.
        game.AddPreViewToUinty(320, 240, 20, 40);
        for (View view : new View[]{game.mPreviewEglView, game.mOverlayView}) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            assertEquals(320, params.width);
            assertEquals(240, params.height);
            assertEquals(20, params.leftMargin);
            assertEquals(40, params.topMargin);
        }
        // The overlay draws over the preview.
        assertEquals(game.unityPlayerFrameLayout.getChildCount() - 1, game.unityPlayerFrameLayout.indexOfChild(game.mOverlayView));

        // Removing keeps both views in the Unity frame but shrinks them to 1x1 at the origin, the
        // size they start with.
        game.RemovePreViewFromUinty();
        for (View view : new View[]{game.mPreviewEglView, game.mOverlayView}) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            assertSame(game.unityPlayerFrameLayout, view.getParent());
            assertEquals(1, params.width);
            assertEquals(1, params.height);
            assertEquals(0, params.leftMargin);
            assertEquals(0, params.topMargin);
        }
    }

    @Test
    public void orientationSetsTheCameraRotationForFrontAndBackCameras() throws Exception {
        MainUnityActivity game = startCamera2();
        WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        // A display rotation of 90 degrees is the value used in the rotation formulas below.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        // Front camera, sensor 270: (360 - (270 + 90) % 360) % 360.
        OrientationEventListener listener = ReflectionHelpers.getField(game, "orientationListener");
        listener.onOrientationChanged(80);
        assertEquals(0, game.camera2Helper.getmRotation());
        game.deviceInfoParam.setCameraFacing(CameraCharacteristics.LENS_FACING_BACK);
        // Resetting lastRotation to -1 makes the repeated angle of 80 count as a change after the
        // facing switch.
        ReflectionHelpers.setField(game, "lastRotation", -1);
        listener.onOrientationChanged(80);
        // Back camera, sensor 270: (270 - 90 + 360) % 360.
        assertEquals(180, game.camera2Helper.getmRotation());

        Camera2Helper helper = game.camera2Helper;
        // Front camera with sensor 90: (360 - (90 + 90) % 360) % 360 = 180.
        new OrientationListenerHelper(game, 90, CameraCharacteristics.LENS_FACING_FRONT, helper, null).onOrientationChanged(80);
        assertEquals(180, helper.getmRotation());
        // Back camera with sensor 0: (0 - 90 + 360) % 360 = 270.
        new OrientationListenerHelper(game, 0, CameraCharacteristics.LENS_FACING_BACK, helper, null).onOrientationChanged(80);
        assertEquals(270, helper.getmRotation());
    }
}
