/*
 * Drives MainUnityActivity's algorithm entry points in the order Unity calls them: the device
 * check, the download of the algorithm library, its loading, and the image upload into it. Each
 * test starts a fresh activity with one simulated front camera from GameHost. The device check
 * fills deviceInfoParam, and later checks reuse it. The update must report success through
 * waitForUpdate before InitAlgorithmAndroid loads the file. CheckDLScheduleAndroid answers
 * differently by argument: before any update it gives null, after init argument 1 reports the load
 * state, and argument 2 stays null.
 */
package com.prisazo.AI.mengbaoqiyuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrBusinessCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {

    @Test
    public void deviceCheckAppliesTheRulesInOrder() {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        // The expected result depends on the host machine's real core count, so the rule is
        // recomputed below instead of being fixed.
        int cores = Runtime.getRuntime().availableProcessors();

        int result = game.CheckDeviceAndroid("test-model", "test-gpu");

        boolean vulkan = game.deviceInfoParam.isVulkan();
        // This is the same rule the later calls walk through: 1 with fewer than 4 cores, or with
        // fewer than 6 cores and no Vulkan, otherwise -1. For example, 8 cores gives -1 with or
        // without Vulkan, and 5 cores gives -1 only with Vulkan.
        int expected = cores < 4 || (!vulkan && cores < 6) ? 1 : -1;
        assertEquals(expected, result);
        assertEquals(cores, game.deviceInfoParam.getCpuCoreNum());
        // GameHost adds exactly one camera, facing front, so the count is 1 and the mirror flag is
        // expected to be set.
        assertEquals(1, game.deviceInfoParam.getCameraNum());
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, game.deviceInfoParam.getCameraFacing());
        assertTrue(game.deviceInfoParam.isMirrorFlag());

        // Later checks reuse the gathered info, so each rule can be walked through.
        game.deviceInfoParam.setCpuCoreNum(3);
        // With 3 cores the check fails even with Vulkan.
        game.deviceInfoParam.setVulkan(true);
        assertEquals(1, game.CheckDeviceAndroid("test-model", "test-gpu"));
        // With 5 cores and no Vulkan the check fails, because 5 is under 6.
        game.deviceInfoParam.setCpuCoreNum(5);
        game.deviceInfoParam.setVulkan(false);
        assertEquals(1, game.CheckDeviceAndroid("test-model", "test-gpu"));
        // With 5 cores and Vulkan every rule so far passes, so the result is -1.
        game.deviceInfoParam.setVulkan(true);
        assertEquals(-1, game.CheckDeviceAndroid("test-model", "test-gpu"));
        // System version 23 is expected to fail the check even though the core rule passes.
        game.deviceInfoParam.setSysVersion(23);
        assertEquals(1, game.CheckDeviceAndroid("test-model", "test-gpu"));
        // With the version back at 35, having no camera gives its own code, 2, distinct from the 1
        // the other rules return.
        game.deviceInfoParam.setSysVersion(35);
        game.deviceInfoParam.setCameraNum(0);
        assertEquals(2, game.CheckDeviceAndroid("test-model", "test-gpu"));
    }

    @Test
    public void deviceCheckFailsWhileTheInfoCannotBeGatheredAndRetries() {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        ShadowContextImpl context = Shadow.extract(game.getBaseContext());
        // The real CameraManager is kept so it can be restored. A plain Object in its place keeps
        // the camera info from being read.
        Object cameraManager = game.getSystemService(Context.CAMERA_SERVICE);
        context.setSystemService(Context.CAMERA_SERVICE, new Object());

        assertEquals(1, game.CheckDeviceAndroid("test-model", "test-gpu"));
        // The switch stays set after the failed gather, so the next call is expected to gather
        // again.
        assertTrue(game.getDeviceInfoSwitch);

        context.setSystemService(Context.CAMERA_SERVICE, cameraManager);
        game.CheckDeviceAndroid("test-model", "test-gpu");
        // With the real manager back, the retry clears the switch and finds the one camera.
        assertFalse(game.getDeviceInfoSwitch);
        assertEquals(1, game.deviceInfoParam.getCameraNum());
    }

    @Test
    public void updateFetchesTheLibraryAndInitLoadsIt() throws Exception {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        game.CheckDeviceAndroid("test-model", "test-gpu");
        // No download has started yet, so there is no schedule to report.
        assertNull(game.CheckDLScheduleAndroid(1));

        game.CheckUpdateAlgorithmAndroid("1.0.0");
        // This returns once argument 0 reports LoadingSuccess and mIsUpdatingAlgorithm has
        // dropped.
        OverrideUnityActivity.DLScheduleData download = GameHost.waitForUpdate(game);

        File library = new File(game.getFilesDir(), "algorithm_resources/libAlgorithmServices.so");
        assertTrue(library.isFile());
        // The reported total equals the library's size on disk, and the current count has reached
        // it.
        assertEquals(library.length(), download.totalSchedule);
        assertEquals(download.totalSchedule, download.curSchedule);

        game.InitAlgorithmAndroid();
        OverrideUnityActivity.DLScheduleData loading = game.CheckDLScheduleAndroid(1);
        assertEquals(DrBusinessCodes.LoadingSuccess, loading.state);
        // Argument 2 has nothing to report even after a successful load.
        assertNull(game.CheckDLScheduleAndroid(2));
    }

    @Test
    public void updateIsSkippedWhileOneRuns() {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        // Marking an update as running makes the call skip its work, so no resource folder is
        // created.
        game.mIsUpdatingAlgorithm = true;

        game.CheckUpdateAlgorithmAndroid("1.0.0");

        assertFalse(new File(game.getFilesDir(), "algorithm_resources").exists());
    }

    @Test
    public void uploadReachesTheAlgorithmOnlyAfterInit() throws Exception {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        File image = new File(game.getFilesDir(), "upload.png");
        // An empty file is enough, since only its path is passed on.
        new FileOutputStream(image).close();

        game.SetUploadImageAndroid(image.getPath(), "7", "1,0,0");
        // An upload before init is expected to leave mJniServices unset.
        assertNull(game.mJniServices);

        GameHost.updateAndInitAlgorithm(game);
        // Reaches the loaded library: an unlinked native method would throw here.
        game.SetUploadImageAndroid(image.getPath(), "7", "1,0,0");
    }
}
