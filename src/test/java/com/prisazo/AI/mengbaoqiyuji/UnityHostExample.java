/*
 * Runs a MainUnityActivity through the calls Unity makes, in the order it makes them, and prints
 * each result instead of asserting it. GameHost starts the game with the front camera and does the
 * waiting between steps. The downloads are checked after the update wait, and again after
 * InitAlgorithmAndroid. The camera is started and idled before SetConfiguration and the frames, so
 * GetDaoMetaDatasJni reads back results for frames that were really pushed. The preview is added
 * and then removed before the camera closes.
 */
package com.prisazo.AI.mengbaoqiyuji;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Starts the game as Android and Unity do and prints what each of Unity's calls returns. Run it
 * with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Every line of output has the form "call -> result".
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * A null schedule prints as "null" rather than throwing, so a missing schedule still shows up
     * in the output.
     */
    private static String schedule(OverrideUnityActivity.DLScheduleData data) {
        return data == null ? "null" : "state " + data.state + ", " + data.curSchedule + "/" + data.totalSchedule;
    }

    @Test
    public void playTheGameAsUnity() throws Exception {
        MainUnityActivity game = GameHost.startGameWithFrontCamera();
        print("start", game.getClass().getSimpleName() + " with " + game.unityPlayerFrameLayout.getChildCount() + " views in Unity's frame");

        print("CheckDeviceAndroid", game.CheckDeviceAndroid("example-phone", "example-gpu"));
        game.CheckUpdateAlgorithmAndroid("1.0.0");
        GameHost.waitForUpdate(game);
        print("CheckUpdateAlgorithmAndroid, then CheckDLScheduleAndroid(0)", schedule(game.CheckDLScheduleAndroid(0)));
        game.InitAlgorithmAndroid();
        print("InitAlgorithmAndroid, then CheckDLScheduleAndroid(1)", schedule(game.CheckDLScheduleAndroid(1)));

        print("UnityStartCamera", game.UnityStartCamera());
        GameHost.idleCamera(game);
        game.SetConfiguration(true, 0);
        for (int i = 0; i < 3; i++) {
            // Each box is 160 wide and 240 tall and moves 40 pixels right per frame: i = 0 gives
            // (100, 120, 260, 360) and i = 2 gives (180, 120, 340, 360).
            GameHost.pushFrame(game, new Rect(100 + 40 * i, 120, 260 + 40 * i, 360));
        }
        OverrideUnityActivity.DaoMetaDatas datas = game.GetDaoMetaDatasJni(10);
        // The count is whatever came back, and the loop below prints one line for each entry.
        print("GetDaoMetaDatasJni(10)", datas.daoMetaData.length + " results");
        for (OverrideUnityActivity.DaoMetaData data : datas.daoMetaData) {
            print("  frame", "actionResult " + Arrays.toString(data.actionResult) + ", objectBbox " + Arrays.toString(data.objectBbox));
        }

        game.AddPreViewToUinty(480, 360, 40, 60);
        // The width and height are read back from the preview view's layout params, so this line
        // shows what AddPreViewToUinty applied. The print after RemovePreViewFromUinty shows what
        // the removal left.
        print("AddPreViewToUinty(480, 360, 40, 60)", "preview " + game.mPreviewEglView.getLayoutParams().width
                + "x" + game.mPreviewEglView.getLayoutParams().height);
        game.RemovePreViewFromUinty();
        print("RemovePreViewFromUinty", "preview " + game.mPreviewEglView.getLayoutParams().width
                + "x" + game.mPreviewEglView.getLayoutParams().height);
        game.UnityCloseCamera();
        print("UnityCloseCamera", "camera status " + game.camera2Helper.getCamera2Status());
    }
}
