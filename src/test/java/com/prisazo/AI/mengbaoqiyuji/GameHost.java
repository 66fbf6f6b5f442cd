/*
 * Helpers shared by the game tests. They register simulated cameras in Robolectric's camera
 * manager, launch MainUnityActivity, run the algorithm's check, update and init sequence, and step
 * the loopers that callbacks are posted to. Frame pixels come from HostShadows.SensorShadow,
 * steered by the static bright area that pushFrame sets. Messages sent to Unity are read back from
 * the log under UnityPlayer.TAG.
 */
package com.prisazo.AI.mengbaoqiyuji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrBusinessCodes;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Does Unity's and the device's part in the game's tests.
 */
final class GameHost {
    private GameHost() {
    }

    /**
     * A camera whose stream map offers the format at 640x480.
     */
    static void addCamera(String id, int facing, int sensorOrientation, int format) {
        // Starts from empty characteristics and sets only the facing, the sensor orientation and a
        // one-size stream map; anything else stays unset.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(format, new Size(640, 480)).build());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraManager shadowManager = shadowOf(manager);
        shadowManager.addCamera(id, characteristics);
    }

    static MainUnityActivity startGame(boolean cameraPermission) {
        // The grant comes before the activity is built, so its set-up already sees it; with false,
        // no grant is made here.
        if (cameraPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(MainUnityActivity.class).setup().get();
    }

    static MainUnityActivity startGameWithFrontCamera() {
        // Front camera with id 1, sensor orientation 270 and YUV_420_888 output.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270, ImageFormat.YUV_420_888);
        return startGame(true);
    }

    /**
     * Device check, algorithm update and init, as Unity calls them, waiting for the update.
     */
    static void updateAndInitAlgorithm(MainUnityActivity game) throws InterruptedException {
        game.CheckDeviceAndroid("test-model", "test-gpu");
        game.CheckUpdateAlgorithmAndroid("1.0.0");
        waitForUpdate(game);
        game.InitAlgorithmAndroid();
        game.GetDaoMetaDatasJni(64);
    }

    static OverrideUnityActivity.DLScheduleData waitForUpdate(MainUnityActivity game) throws InterruptedException {
        OverrideUnityActivity.DLScheduleData schedule = null;
        // Polls argument 0 every 10 ms for up to 500 tries, about 5 s, and stops early at
        // LoadingSuccess.
        for (int i = 0; i < 500 && (schedule == null || schedule.state != DrBusinessCodes.LoadingSuccess); i++) {
            Thread.sleep(10);
            schedule = game.CheckDLScheduleAndroid(0);
        }
        assertEquals(DrBusinessCodes.LoadingSuccess, schedule.state);
        // Success can be reported before mIsUpdatingAlgorithm drops, so this waits up to another 5
        // s for the flag. Otherwise a following update request would find one still running.
        for (int i = 0; i < 500 && game.mIsUpdatingAlgorithm; i++) {
            Thread.sleep(10);
        }
        return schedule;
    }

    /**
     * One camera frame, dark but for the bright area, into the Camera2 helper's reader; it is
     * processed on the camera's thread.
     */
    static void pushFrame(MainUnityActivity game, Rect brightArea) {
        // Every image the shadow builds reads this static area, so it has to be set before the
        // frame is posted.
        HostShadows.SensorShadow.brightArea = brightArea;
        Surface surface = ReflectionHelpers.<ImageReader>getField(game.camera2Helper, "mImageReader").getSurface();
        // Posting an empty canvas only queues an image; its pixels come from the shadow, not the
        // canvas.
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        // The image-available callback runs on the camera's background looper, which runs only
        // when idled.
        idleCamera(game);
    }

    /**
     * Runs what waits on the Camera2 helper's background thread.
     */
    static void idleCamera(MainUnityActivity game) {
        // Robolectric loopers run queued work only when idled; this idles the helper's background
        // looper.
        shadowOf(ReflectionHelpers.<Handler>getField(game.camera2Helper, "backgroundHandler").getLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the game sent to Unity, as "object.method: message".
     */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps entries for the whole test, so each call returns every message so far,
        // in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
