/*
 * Base for the game's activity. It keeps the running instance in a static field for callers that
 * have no activity at hand. It forwards each activity lifecycle step into its own
 * LifecycleRegistry so CameraX can bind a preview to it. It declares the calls Unity makes on the
 * activity, which subclasses implement. Up events are sent after the superclass step and down
 * events before it, so observers see the activity start after it has started and stop before it
 * stops.
 */
package com.prisazo.AI.mengbaoqiyuji;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The calls Unity makes on the game's activity, and the data the algorithm hands back. It is also
 * the lifecycle that CameraX binds its preview to.
 */
public abstract class OverrideUnityActivity extends UnityPlayerActivity implements LifecycleOwner {
    /**
     * Set in onCreate and never cleared in this class, so it holds the last activity created; it
     * is null before the first onCreate.
     */
    public static OverrideUnityActivity instance = null;

    /**
     * Driven only by the lifecycle overrides below; it starts in the INITIALIZED state.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public static Context getAppContext() {
        // Throws NullPointerException if called before any onCreate.
        return instance.getApplicationContext();
    }

    /**
     * Progress of the algorithm download (CheckDLScheduleAndroid type 0) or of its loading (type
     * 1); state is one of DrBusinessCodes' loading codes.
     */
    public static class DLScheduleData {
        /**
         * Progress is curSchedule out of totalSchedule; e.g. 30 of 120 is a quarter done.
         */
        public int totalSchedule;
        public int curSchedule;
        public int state;
    }

    /**
     * What the algorithm made of the camera frames since the last call.
     */
    public static class DaoMetaDatas {
        public boolean isNull;
        public DaoMetaData[] daoMetaData;
    }

    public static class DaoMetaData {
        public float[] actionResult;
        public float[] objectBbox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Sent after super.onCreate so observers see a fully created activity.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        // Sent before super.onPause so observers such as a bound camera stop while the activity is
        // still resumed.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy, so bound observers are released while the activity still
        // exists.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    protected abstract int CheckDeviceAndroid(String deviceModel, String platform);

    protected abstract void SetUploadImageAndroid(String fileName, String textureId, String intrinsics);

    protected abstract void CheckUpdateAlgorithmAndroid(String algorithmVersion);

    protected abstract void InitAlgorithmAndroid();

    protected abstract boolean UnityStartCamera();

    protected abstract void UnityCloseCamera();

    protected abstract void InitWearDevices(int type);

    protected abstract void StartWearDevices(int type);

    protected abstract void StopWearDevices(int type);

    protected abstract int CheckWearDevicesInitState();

    protected abstract int GetOhShapeResultService(int type, int index);

    protected abstract void SetConfiguration(boolean opFlag, int mode);

    protected abstract DLScheduleData CheckDLScheduleAndroid(int type);

    protected abstract DaoMetaDatas GetDaoMetaDatasJni(int count);

    protected abstract void AddPreViewToUinty(int resolutionW, int resolutionH, int offsetX, int offsetY);

    protected abstract void RemovePreViewFromUinty();

    protected abstract void QuitApp();

    protected abstract void WXLogin();

    protected abstract void EnterPay();

    protected abstract void AskPayUrl(String productId);

    protected abstract void AskPayedPurchase();

    protected abstract void ConfirmPurchase(String productId);

    protected abstract void QuitPay();

    protected abstract void PayPolling(boolean opType, String productUrl, int maxTimes);
}
