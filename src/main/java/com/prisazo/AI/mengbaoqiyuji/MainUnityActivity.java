package com.prisazo.AI.mengbaoqiyuji;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.prisazo.AI.mengbaoqiyuji.Camera.GLCameraView;
import com.prisazo.AI.mengbaoqiyuji.Utils.OverlayView;

/**
 * The game's launcher activity: Unity's player with the camera preview and the landmark overlay
 * attached at 1x1 in its top-left corner until AddPreViewToUinty places them.
 */
public class MainUnityActivity extends UnityFunctionImplement {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, because it creates mUnityPlayer and sets instance.
        super.onCreate(savedInstanceState);
        unityPlayerFrameLayout = mUnityPlayer;
        mPreviewEglView = new GLCameraView(this);
        mOverlayView = new OverlayView(this, null);
        // The views are 1x1 so they are in the layout, and the GL surface gets created, but they
        // stay hidden until placed. Each view has its own params object, so the two can be sized
        // apart.
        mPreviewEglParams = new FrameLayout.LayoutParams(1, 1, Gravity.START | Gravity.TOP);
        mOverlayViewParams = new FrameLayout.LayoutParams(1, 1, Gravity.START | Gravity.TOP);
        unityPlayerFrameLayout.addView(mPreviewEglView, mPreviewEglParams);
        unityPlayerFrameLayout.addView(mOverlayView, mOverlayViewParams);
    }
}
