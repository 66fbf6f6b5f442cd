/*
 * Checks MainUnityActivity's own set-up and exit handling, and the pose helper's link to the
 * overlay, without starting the camera or algorithm. After start, the activity is expected to be
 * OverrideUnityActivity.instance and to hold the preview and overlay views, at 1x1, in the Unity
 * frame under the content view. The pose test feeds a drawn bitmap straight to
 * PoseLandmarkerHelper and hands the landmarker's result to the overlay.
 */
package com.prisazo.AI.mengbaoqiyuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Process;

import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;
import com.prisazo.AI.mengbaoqiyuji.Utils.PoseLandmarkerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainUnityActivityTest {

    @Test
    public void startHoldsPreviewAndOverlayInTheUnityFrame() {
        MainUnityActivity game = GameHost.startGame(false);

        assertSame(game, OverrideUnityActivity.instance);
        assertSame(game.findViewById(android.R.id.content), game.unityPlayerFrameLayout.getParent());
        assertSame(game.unityPlayerFrameLayout, game.mPreviewEglView.getParent());
        assertSame(game.unityPlayerFrameLayout, game.mOverlayView.getParent());
        assertEquals(1, game.mPreviewEglView.getLayoutParams().width);
        assertEquals(1, game.mOverlayView.getLayoutParams().height);
    }

    @Test
    public void doQuitIntentFinishesTheGameAndQuitEndsTheProcess() {
        MainUnityActivity game = GameHost.startGame(false);

        // An intent without the doQuit extra leaves the activity running.
        game.onNewIntent(new Intent());
        assertFalse(game.isFinishing());

        game.onNewIntent(new Intent().putExtra("doQuit", true));
        assertTrue(game.isFinishing());

        // QuitApp goes further than finishing: ShadowProcess records that the process's own pid
        // was killed.
        game.QuitApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void poseHelperPassesTheLandmarkerResultToItsListenerAndTheOverlay() {
        MainUnityActivity game = GameHost.startGame(false);
        List<PoseLandmarkerHelper.ResultBundle> bundles = new ArrayList<>();
        PoseLandmarkerHelper helper = new PoseLandmarkerHelper(game, new PoseLandmarkerHelper.LandmarkerListener() {
            @Override
            public void onError(String error, int errorCode) {
                throw new AssertionError(error);
            }

            @Override
            public void onResults(PoseLandmarkerHelper.ResultBundle resultBundle) {
                bundles.add(resultBundle);
            }
        });
        // A 40x30 frame with a white rectangle from x 10 to 30 and y 5 to 25 on an otherwise empty
        // bitmap.
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(frame).drawRect(10, 5, 30, 25, white);

        // The result is expected synchronously, since the assertions follow with no waiting.
        helper.detectLiveStream(frame, 0, false);

        assertEquals(1, bundles.size());
        PoseLandmarkerResult result = bundles.get(0).getResults().get(0);
        assertEquals(30, bundles.get(0).getInputImageHeight());
        // The single detected pose carries 33 landmarks.
        assertEquals(33, result.landmarks().get(0).size());
        // x is normalised to the frame width: 10 / 40 = 0.25, the rectangle's left edge, within
        // 0.001.
        assertEquals(10 / 40f, result.landmarks().get(0).get(0).x(), 0.001f);
        game.mOverlayView.setResults(result);
        assertSame(result, ReflectionHelpers.getField(game.mOverlayView, "results"));
    }
}
