/*
 * Bridges Unity requests to Android services for a camera-based pose app: it checks the device,
 * starts the native algorithm and update services, and opens the camera. CheckDeviceAndroid must
 * run first because it creates deviceInfoParam, which InitAlgorithmAndroid, the camera methods and
 * the orientation listener all read. InitAlgorithmAndroid creates mJniServices, which is handed to
 * each camera helper and used by SetConfiguration. UnityStartCamera tries Camera2 first, then
 * CameraX, and records the choice in cameraVersion; closing, configuration and mirroring then use
 * that field to reach the right helper. Pose results are flattened into per-joint arrays for
 * native code, and the preview and overlay views are laid out on the UI thread.
 */
package com.prisazo.AI.mengbaoqiyuji;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.prisazo.AI.mengbaoqiyuji.Camera.Camera2Helper;
import com.prisazo.AI.mengbaoqiyuji.Camera.CameraXHelper;
import com.prisazo.AI.mengbaoqiyuji.Camera.GLCameraView;
import com.prisazo.AI.mengbaoqiyuji.DeviceInfo.DeviceInfoImpl;
import com.prisazo.AI.mengbaoqiyuji.DeviceInfo.DeviceInfoParam;
import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;
import com.prisazo.AI.mengbaoqiyuji.Utils.JniServices;
import com.prisazo.AI.mengbaoqiyuji.Utils.JniUpdateServices;
import com.prisazo.AI.mengbaoqiyuji.Utils.OverlayView;
import com.prisazo.AI.mengbaoqiyuji.Utils.PoseLandmarkerHelper;
import com.prisazo.AI.mengbaoqiyuji.phone.wxapi.LoginHelper;
import com.prisazo.AI.mengbaoqiyuji.phone.wxapi.ShareHelper;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnityFunctionImplement extends OverrideUnityActivity  {
    /**
     * OpenCamera2 sets this to true and OpenCameraX copies it from device info; UnityStartCamera
     * then passes it to the active helper.
     */
    protected boolean mirrorFlag = false;
    /**
     * Set when an update starts and cleared on each exit path; it is written from the background
     * update thread and read on the calling thread.
     */
    protected boolean mIsUpdatingAlgorithm = false;
    private static final String TAG = "UnityFunctionImplement";
    private AssetManager assetManager;
    protected DeviceInfoImpl deviceInfoImpl;
    protected DeviceInfoParam deviceInfoParam;
    protected FrameLayout unityPlayerFrameLayout;
    protected GLCameraView mPreviewEglView;
    protected OverlayView mOverlayView;
    protected FrameLayout.LayoutParams mPreviewEglParams;
    protected FrameLayout.LayoutParams mOverlayViewParams;
    private OrientationEventListener orientationListener;
    /**
     * Starts at -1, which no Surface.ROTATION_* value (0 to 3) equals, so the first orientation
     * event always pushes a rotation to the helpers.
     */
    private int lastRotation = -1;

    /**
     * True once a camera has opened, so a second start is refused; UnityCloseCamera clears it.
     */
    protected boolean cameraStatus = false;
    protected Camera2Helper camera2Helper;
    protected CameraXHelper cameraXHelper;
    /**
     * Created lazily in GetDeviceInfo on Android N or later; update and download-progress calls
     * check it for null.
     */
    protected  JniUpdateServices mJniUpdateServices = null;
    protected JniServices mJniServices = null;
    /**
     * -1 means no camera was opened, 0 means Camera2 and 1 means CameraX; the close, configuration
     * and mirror switches branch on it.
     */
    protected int cameraVersion = -1;
    /**
     * Kept in fields so the background update runnable reads them when it runs.
     */
    protected String m_abi = null;
    protected String m_url = null;

    protected PoseLandmarkerHelper mPoseLandmarkerHelper;
    protected PoseLandmarkerHelper.LandmarkerListener mLandmarkerListener;

    //是否需要读取系统，设备，显卡信息
    protected boolean getDeviceInfoSwitch = true;



    //设备校验
    @Override
    protected int CheckDeviceAndroid(String deviceModel, String platform) {
        // Return codes: 1 means device info failed or a hardware or system limit was not met, 2
        // means no camera, and -1 means the device passed.
        if (getDeviceInfoSwitch){
            if(!GetDeviceInfo(deviceModel, platform)){
                DrLog.e(TAG,"check device, get device info failed.");
                return 1;
            }
            getDeviceInfoSwitch = false;
        }


        // Fewer than 4 CPU cores fails whether or not Vulkan is available.
        if (deviceInfoParam.getCpuCoreNum() < 4) {
            DrLog.e(TAG, "check device, CPU core num does not match the requirements !");
            return 1;
        }

        // Without Vulkan, at least 6 cores are needed; for example 4 cores and no Vulkan pass the
        // check above but return 1 here, while 6 cores pass.
        if (!deviceInfoParam.isVulkan() && deviceInfoParam.getCpuCoreNum() < 6) {
            DrLog.e(TAG, "check device, GUP or CPU does not match the requirements, " +
                    "CPU num: " + deviceInfoParam.getCpuCoreNum());
            return 1;
        }

        // The algorithm entry points below also refuse to run under N (Android 7.0).
        if (deviceInfoParam.getSysVersion() < Build.VERSION_CODES.N) {
            DrLog.e(TAG, "check device, system version lower than 7: " + deviceInfoParam.getSysVersion());
            return 1;
        }
        // The camera count is checked last, so a device that also fails a hardware or system check
        // returns 1, not 2.
        if (deviceInfoParam.getCameraNum() < 1) {
            DrLog.e(TAG, "check device, no camera !");
            return 2;
        }

        return -1;
    }

    @Override
    protected void SetUploadImageAndroid(String fileName, String textureId, String intrinsics) {
        // The three strings go unchanged to native code; if InitAlgorithmAndroid has not created
        // mJniServices, the call is dropped without notice.
        DrLog.d(TAG, "async task, path: " + fileName + ", timeStamp: " + textureId + ", busCode: " + intrinsics);
        if (mJniServices!=null){
            mJniServices.SetUploadImageJni(fileName,textureId,intrinsics);
        }
    }

    //远程更新算法
    @Override
    protected void CheckUpdateAlgorithmAndroid(String algorithmVersion) {
        // Returns here without setting the guard flag or sending any state to the update service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrLog.e(TAG, "update services, configuration below 7.0, unable to run update algorithm");
            return;
        }
        // mIsUpdatingAlgorithm guards against starting a second update. It is cleared on the
        // mkdirs failure, when there is no update service, and after the native update call
        // returns or throws.
        if (mIsUpdatingAlgorithm){
            DrLog.e(TAG, "update services, is already running, skip.");
            return;
        }
        if (mJniUpdateServices!=null){
            // State code 4 goes to the native update service before any file work, and 5 is sent
            // if the directory cannot be created.
            mJniUpdateServices.SetUpdateStateJni(4);
        }

        mIsUpdatingAlgorithm = true;
        m_url = "https://resources.example/algorithm_resources";
        // Downloaded resources go in a subdirectory of the app-private files directory, created if
        // absent.
        File fileImgDir = new File(getFilesDir(), "algorithm_resources");
        if (!fileImgDir.exists()) {
            boolean result = fileImgDir.mkdirs();
            if (!result) {
                Log.e(TAG, "update services, mkdirs: " + fileImgDir.getAbsolutePath() + ", result: " + result);
                if (mJniUpdateServices!=null){
                    mJniUpdateServices.SetUpdateStateJni(5);
                }
                mIsUpdatingAlgorithm = false;
                return;
            }
        }

        String filePath = fileImgDir.getAbsolutePath();


        // The first entry of SUPPORTED_ABIS is the device's preferred ABI, which is passed so the
        // native side can choose matching resources.
        m_abi = Build.SUPPORTED_ABIS[0];
        DrLog.d(TAG, "update services, native library path: " + filePath);
        DrLog.d(TAG, "update services, algorithm version: " + algorithmVersion);
        DrLog.d(TAG, "update services, abi: " + m_abi);

        if (mJniUpdateServices != null) {
            // The update runs on its own single-thread executor so the native download does not
            // block the caller. The executor is shut down at once, so its thread ends after the
            // update.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The runnable reads m_url and m_abi from the fields, and algorithmVersion
                        // and filePath from the enclosing method.
                        mJniUpdateServices.CheckUpdateAlgorithmJni(m_url, m_abi, algorithmVersion,filePath);
                        // 更新完成后将标志设置为 false，允许其他线程触发更新
                        mIsUpdatingAlgorithm = false;
                    } catch (Exception e) {
                        DrLog.e(TAG, "update services, init CheckUpdateAlgorithmJni exception: " + e.toString());
                        mIsUpdatingAlgorithm = false;
                    }
                }
            });
            executorService.shutdown();
        } else {
            DrLog.e(TAG, "update services, mJniUpdateServices not initialized");
            // 出错时也需要重置标志，避免永远无法更新
            mIsUpdatingAlgorithm = false;
        }
    }

    //初始化算法模块
    @Override
    protected void InitAlgorithmAndroid() {
        // Below N, mJniServices stays null, so the null-checking callers (upload, load progress,
        // frame data) fall back to doing nothing or returning null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
           DrLog.e(TAG, "init services, configuration below 7.0, unable to run algorithm");
            return;
        }

        //JNI -》 sAlgorithm创建
        mJniServices = new JniServices();
        assetManager = getAssets();

        mJniServices.InitAlgorithmJni(assetManager,deviceInfoParam.getPlatform(),deviceInfoParam.getDeviceModel());

        //initialize crash report
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
                    // The device model reported to the crash service comes from the model Unity
                    // passed in.
                    strategy.setDeviceModel(deviceInfoParam.getDeviceModel());
                    strategy.setAppVersion("1.14.1");
                    strategy.setAppChannel("xiaomi_phone_32");
                    CrashReport.initCrashReport(getApplicationContext(), strategy);
                } catch (Exception e) {
                    DrLog.e(TAG, "init services, init crash report exception: " + e.toString());
                }finally {
                    if (!executorService.isShutdown()) {
                        executorService.shutdown();
                        DrLog.d(TAG, "init services, init crash thread finish");
                    }
                }

            }
        });
    }
    //启动相机
    @Override
    protected boolean UnityStartCamera() {
        boolean startCameraResult = false;
        // Without camera permission this returns false and changes no camera state.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            DrLog.e(TAG, "camera information, no permission");
            return startCameraResult;
        }

        if (!cameraStatus){
            //打开相机1
            OpenCamera2();
            boolean camera2Status = false;
            // Polls getCamera2Status without pausing, so the calling thread is held until the
            // helper reports; -1 means pending, 1 means opened, and any other value means failure.
            while (true) {
                if (camera2Helper == null) {
                    break;
                }
                int status = camera2Helper.getCamera2Status();
                if (status == -1) {
                    DrLog.d(TAG, "camera information, camera2 wait for result");
                    continue;
                }
                if (status == 1) {
                    camera2Status = true;
                }
                DrLog.d(TAG, "camera information, camera2Status: " + camera2Status);
                break;
            }

            //打开相机2
            if (!camera2Status) {
                // OpenCameraX always creates cameraXHelper, so the poll below can use it directly;
                // it also sets cameraVersion to 1, so cameraVersion stays 0 only when Camera2
                // succeeded.
                OpenCameraX();
                int cameraXStatus = -1;
                while (true) {
                    cameraXStatus = cameraXHelper.getCameraXStatus();
                    if (cameraXStatus != -1) {
                        break;
                    }
                    DrLog.d(TAG, "camera information, cameraX wait for result");
                }
                boolean cameraXStatusFlag = false;
                if (cameraXStatus == 1) {
                    cameraXStatusFlag = true;
                }
                DrLog.d(TAG, "camera information, cameraXStatus: " + cameraXStatusFlag);
                camera2Status = cameraXStatusFlag;
            }

            if (camera2Status) {
                cameraStatus = true;
            }
            // Runs whether or not a camera opened; the device's initial rotation is applied, and
            // the orientation listener then replaces it on its first event.
            SetMirrorFlagAndRotation(mirrorFlag, deviceInfoParam.getRotation());
            setupOrientationListener();

            startCameraResult = camera2Status;
        }else{
            // A second start while cameraStatus is true returns false without reopening anything.
            startCameraResult = false;
            DrLog.e(TAG, "camera information, UnityStartCamera already start !!!");
        }

        return startCameraResult;

    }

    @Override
    protected void UnityCloseCamera() {
        // With cameraVersion still -1 no helper is closed, but the listener is still disabled and
        // the status cleared.
        switch (cameraVersion) {
            case 0:
                CloseCamera2();
                break;
            case 1:
                CloseCameraX();
                break;
            default:
                break;
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Clearing the flag lets the next UnityStartCamera open a camera again.
        cameraStatus = false;
    }

    //初始化穿戴设备
    @Override
    protected void InitWearDevices(int type) {

    }

    //启动穿戴
    @Override
    protected void StartWearDevices(int type) {

    }

    //关闭穿戴
    @Override
    protected void StopWearDevices(int type) {

    }

    //检查穿戴设备初始化状况
    @Override
    protected int CheckWearDevicesInitState() {


        // Wear devices are not implemented, so this always reports the fixed value 3.
        return 3;
    }

    @Override
    protected int GetOhShapeResultService(int type, int index) {



        // Always returns the fixed value -1.
        return -1;
    }

    @Override
    protected void SetConfiguration(boolean opFlag, int mode) {
        DrLog.d(TAG, "SetConfiguration cameraVersion: " + cameraVersion + ", mode:" + mode + ", opt: " + opFlag);
        // opFlag goes to the active helper's consumer flag and to the native frame task; with
        // cameraVersion -1 only the native flag is set.
        switch (cameraVersion) {
            case 0:
                camera2Helper.setmConsumerOpS(opFlag);
                break;
            case 1:
                cameraXHelper.setmConsumerOpS(opFlag);
                break;
            default:
                break;
        }

        // mJniServices must already exist, so InitAlgorithmAndroid has to have run on N or later
        // before this is called.
        mJniServices.SetFrameTaskActiveJni(opFlag);
    }


    //加载动捕模型进度
    @Override
    protected DLScheduleData CheckDLScheduleAndroid(int type) {
        DLScheduleData dlSchedule = null;

        // Type 0 asks the update service for download progress, type 1 asks the algorithm service
        // for load progress, and any other type returns null; null is also returned when the
        // service is missing or native code returns nothing.
        switch (type) {
            case 0: {
                if (mJniUpdateServices != null) {
                    dlSchedule = mJniUpdateServices.CheckDLUpdateJni();
                    if (dlSchedule != null) {
                        DrLog.d(TAG, "check update, download totalSchedule: " +
                                dlSchedule.totalSchedule + ", curSchedule: " +
                                dlSchedule.curSchedule +  ", state: " +
                                dlSchedule.state);
                    }
                } else {
                    DrLog.e(TAG, "check update, mJniUpdateServices is not init");
                }
                break;
            }
            case 1: {
                if (mJniServices != null) {
                    dlSchedule = mJniServices.CheckDLLoadJni();
                    if (dlSchedule != null) {
                        DrLog.d(TAG, "check init, loading totalSchedule: " +
                                dlSchedule.totalSchedule + ", curSchedule: " +
                                dlSchedule.curSchedule + ", state: " +
                                dlSchedule.state);
                    }
                } else {
                    DrLog.e(TAG, "check init, mJniServices is not init");
                }
                break;
            }
            default:
                break;
        }

        return dlSchedule;
    }

    //获取帧数据
    @Override
    protected DaoMetaDatas GetDaoMetaDatasJni(int count) {
        // Returns null when the algorithm service is missing; otherwise each entry's action result
        // and bounding box are logged before the frame data is returned.
        DaoMetaDatas dmd = null;
        if (mJniServices != null) {
           dmd = mJniServices.GetDaoMetaDatasJni(count);
        }
        if (dmd != null) {
            DrLog.d(TAG, "GetDaoMetaData, isNull: " + dmd.isNull + " newData Size : "+dmd.daoMetaData.length);
            for (int i = 0; i < dmd.daoMetaData.length; i++) {
                DrLog.d(TAG, "GetDaoMetaData, android action res: " + Arrays.toString(dmd.daoMetaData[i].actionResult));
                DrLog.d(TAG, "GetDaoMetaData, android bbox res: " + Arrays.toString(dmd.daoMetaData[i].objectBbox));
            }
        }
        return dmd;
    }

    @Override
    protected void AddPreViewToUinty(int resolutionW, int resolutionH, int offsetX, int offsetY) {
        // Views may only be changed on the UI thread, so the layout change is posted there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both views are detached first because addView throws for a child that already
                // has a parent.
                unityPlayerFrameLayout.removeView(mPreviewEglView);
                unityPlayerFrameLayout.removeView(mOverlayView);
                mPreviewEglParams.width = resolutionW;
                mPreviewEglParams.height = resolutionH;
                mPreviewEglParams.leftMargin = offsetX;
                mPreviewEglParams.topMargin = offsetY;
                // START|TOP gravity makes the margins act as offsets from the layout's top-left
                // corner.
                mPreviewEglParams.gravity = Gravity.START | Gravity.TOP;

                mOverlayViewParams.width = resolutionW;
                mOverlayViewParams.height = resolutionH;
                mOverlayViewParams.leftMargin = offsetX;
                mOverlayViewParams.topMargin = offsetY;
                mOverlayViewParams.gravity = Gravity.START | Gravity.TOP;

                // The overlay is added after the preview so it draws on top, and both use the same
                // rectangle so the landmarks line up with the image.
                unityPlayerFrameLayout.addView(mPreviewEglView, mPreviewEglParams);
                unityPlayerFrameLayout.addView(mOverlayView,  mOverlayViewParams);

            }
        });
    }

    @Override
    protected void RemovePreViewFromUinty() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The views are shrunk to 1x1 pixels at the origin and re-added, so they stay
                // attached instead of being removed.
                unityPlayerFrameLayout.removeView(mPreviewEglView);
                unityPlayerFrameLayout.removeView(mOverlayView);
                mPreviewEglParams.width = 1;
                mPreviewEglParams.height = 1;
                mPreviewEglParams.leftMargin = 0;
                mPreviewEglParams.topMargin = 0;
                mPreviewEglParams.gravity = Gravity.START | Gravity.TOP;

                mOverlayViewParams.width = 1;
                mOverlayViewParams.height = 1;
                mOverlayViewParams.leftMargin = 0;
                mOverlayViewParams.topMargin = 0;
                mOverlayViewParams.gravity = Gravity.START | Gravity.TOP;
                unityPlayerFrameLayout.addView(mPreviewEglView, mPreviewEglParams);
                unityPlayerFrameLayout.addView(mOverlayView, mOverlayViewParams);

            }
        });
    }

    @Override
    protected void QuitApp() {
        // Kills this app's own process at once rather than finishing the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // handleIntent runs before setIntent, so getIntent still returns the previous intent while
        // it runs.
        handleIntent(intent);
        this.setIntent(intent);
    }

    void handleIntent(Intent data)
    {
        // The presence of the doQuit key finishes the activity whatever its value, but only when
        // mUnityPlayer is set.
        if (
                data != null &&
                        data.getExtras() != null &&
                        data.getExtras().containsKey("doQuit")
        ) {
            if (mUnityPlayer != null) {
                finish();
            }
        }
    }

    //微信登陆
    @Override
    protected void WXLogin(){
        // Each login and share method registers this activity with the helper before calling it.
        LoginHelper.Ins.Register(this);
        LoginHelper.Ins.WXLogin();
    }
    //分享登陆
    protected void ShareLogin(){
        LoginHelper.Ins.Register(this);
        LoginHelper.Ins.ShareLogin();
    }
    //退出登陆
    protected void ShareLogout(){
        LoginHelper.Ins.Register(this);
        LoginHelper.Ins.Logout();
    }

    //判断登陆状态
    protected boolean IsShareLogin(){
        LoginHelper.Ins.Register(this);
        return LoginHelper.Ins.IsLogin();
    }
    //发布内容至微信
    protected void ShareContent(String content){
        ShareHelper.Ins.Register(this);
        ShareHelper.Ins.Share(content);
    }
    //开始充值
    @Override
    protected void EnterPay(){
        // Only EnterPay registers this activity with PayHelper; the other pay methods call it
        // without registering.
        PayHelper.Ins.Register(this);
    }
    //申请充值界面
    @Override
    protected void AskPayUrl(String productId){
        PayHelper.Ins.GetPayUrl(productId);
    }
    //查询购买记录
    @Override
     protected void AskPayedPurchase()
    {
        PayHelper.Ins.AskPayedPurchase();
    }
    //使用内购记录，并确认订单
    @Override
    protected void ConfirmPurchase(String productId){
          PayHelper.Ins.ConfirmPurchase(productId);
    }
    //退出充值
    @Override
    protected void QuitPay(){
        PayHelper.Ins.QuitPay();
    }
    //开启支付定时器
    @Override
    protected void PayPolling(boolean opType,String productUrl,int maxTimes){
        PayHelper.Ins.PayPolling(opType,productUrl,maxTimes);
    }
    private void SetMirrorFlagAndRotation(boolean mf, int rotation) {
        DrLog.d(TAG, "SetMirrorFlag mf: " + mf + ", cameraVersion: " + cameraVersion);

        // There is no default branch, so with cameraVersion -1 the flag and rotation are not
        // applied anywhere.
        switch (cameraVersion){
            case 0:
                camera2Helper.setmMirrorFlag(mf);
                camera2Helper.setmRotation(rotation);
                break;
            case 1:
                cameraXHelper.setmMirrorFlag(mf);
                cameraXHelper.setmRotation(rotation);
                break;
        }
    }

    private boolean GetDeviceInfo(String deviceModel, String platform) {
        // Fresh info objects are created on each call, so a retry after a failure starts clean.
        deviceInfoImpl = new DeviceInfoImpl();
        deviceInfoParam = new DeviceInfoParam();
        deviceInfoParam.setDeviceModel(deviceModel);
        deviceInfoParam.setPlatform(platform);

        try {
            // Fills the parameter object from the system; any exception makes this return false,
            // and CheckDeviceAndroid then returns 1.
            deviceInfoImpl.GetDeviceInfoImpl(this, deviceInfoParam);

            DrLog.d(TAG, "check device,"+" deviceInfoParam system version: " + deviceInfoParam.getSysVersion() +
                    ", device model: " + deviceInfoParam.getDeviceModel() +", cpu num: " +
                    deviceInfoParam.getCpuCoreNum() + ", gpu model" + deviceInfoParam.getPlatform() +
                    ", gpu num: " + deviceInfoParam.getGpuCoreNum() + ", camera num: "+
                    deviceInfoParam.getCameraNum());
        } catch (Exception e) {
            DrLog.e(TAG, "check device, GetDeviceInfo Exception: " + e.toString());
            return false;
        }

       // The Vulkan flag comes from the native GPU check; below N no update service is created and
       // Vulkan is set to false, so the 6-core rule in CheckDeviceAndroid applies.
       if (mJniUpdateServices!=null){
           boolean gpu = mJniUpdateServices.CheckGPUJni();
           deviceInfoParam.setVulkan(gpu);
           DrLog.e(TAG, "check device, check gpu: " + gpu);
       }else{
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               // Here is where the update service is first created for later update and progress
               // calls.
               mJniUpdateServices= new JniUpdateServices();
               boolean gpu = mJniUpdateServices.CheckGPUJni();
               deviceInfoParam.setVulkan(gpu);
           } else {
               deviceInfoParam.setVulkan(false);
               DrLog.e(TAG, "check device, configuration below 7.0, unable to run algorithm");
           }
       }

        return true;
    }

    private void OpenCameraX() {
        DrLog.e(TAG,"camera information, OpenCameraX start");
        // Each array holds four (u, v) texture coordinates for the preview quad, one set per
        // sensor angle; 0 or any other angle leaves the view's texture unchanged.
        int sensorRotation = deviceInfoParam.getSensorRotation();

        // 根据不同的传感器旋转角度设置不同的纹理参数
        switch (sensorRotation) {
            case 90:
                mPreviewEglView.SetTexture(new float[]{
                        0, 1,
                        1, 1,
                        0, 0,
                        1, 0
                });
                break;
            case 180:
                mPreviewEglView.SetTexture(new float[]{
                        1, 1,
                        1, 0,
                        0, 1,
                        0, 0,
                });
                break;
            case 270:
                mPreviewEglView.SetTexture(new float[]{
                        1, 1,
                        0, 1,
                        1, 0,
                        0, 0
                });
                break;
            default:
                break;
        }

        // The helper receives the preview view, the native service and the landmarker helper, so
        // frames reach both the display and the algorithms.
        cameraXHelper = new CameraXHelper(this, deviceInfoParam.getCameraID(), mPreviewEglView,  mJniServices, mPoseLandmarkerHelper);
        cameraXHelper.OpenCameraX();
        // Unlike Camera2, which always mirrors, CameraX takes its mirror flag from device info.
        mirrorFlag = deviceInfoParam.isMirrorFlag();
        cameraVersion = 1;
    }

    protected void OpenCamera2() {
        // A format of -1 means neither YUV nor RGB is supported; this and the SDK check return
        // without creating a helper or setting cameraVersion.
        if (deviceInfoParam.getImgFormat() == -1) {
            DrLog.e(TAG, "camera information, camera2 not support yuv or rgb");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrLog.e(TAG, "camera information, camera2 not support api " + Build.VERSION.SDK_INT);
            return;
        }

        camera2Helper = new Camera2Helper(this, deviceInfoParam.getCameraID(),
                deviceInfoParam.getImgWidth(),
                deviceInfoParam.getImgHeight(),
                deviceInfoParam.getImgFormat(), mJniServices, mPoseLandmarkerHelper);
        camera2Helper.OpenCamera2();
        mirrorFlag = true;
        cameraVersion = 0;
    }

    private void CloseCamera2() {
        // Closes on the calling thread; unlike CloseCameraX, it leaves the preview view attached.
        camera2Helper.closeCamera();
    }


    private void CloseCameraX() {
        // Runs on the UI thread, where it both closes CameraX and detaches the preview view.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraXHelper.CloseCameraX();
                unityPlayerFrameLayout.removeView(mPreviewEglView);
            }
        });
    }

    //初始化新算法相关
    private void  InitPoseLandmarker(){
        DrLog.d(TAG,"init services, InitPoseLandmarker start");
        // onError only logs, on the UI thread; onResults sends joint data to native code and
        // updates the overlay.
        mLandmarkerListener =  new PoseLandmarkerHelper.LandmarkerListener() {
            @Override
            public void onError(String error, int errorCode) {
                UnityFunctionImplement.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG,"init services, LandmarkerListener get error: " + error + ", errorCode: " + errorCode);
                    }
                });
            }

            @Override
            public void onResults(PoseLandmarkerHelper.ResultBundle resultBundle) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Only the first result in the bundle is read; each detected pose in it is
                    // flattened and sent separately.
                    PoseLandmarkerResult poseResult = resultBundle.getResults().get(0);
                    for (List<NormalizedLandmark> landmark_33 : poseResult.landmarks()) {
                        int size = landmark_33.size();

                        // 记录关节点坐标
                        float[] x_33 = new float[size];
                        float[] y_33 = new float[size];
                        float[] z_33 = new float[size];
                        float[] visibility_33 = new float[size];
                        float[] presence_33 = new float[size];

                        float[] keypoint_4 = new float[4];

                        int index = 0;
                        for (NormalizedLandmark joint : landmark_33) {
                            float x = joint.x();
                            float y = joint.y();
                            float z = joint.z();
                            float visibility = joint.visibility().get();
                            float presence = joint.presence().get();

                            // Only joints 13 to 16 are logged, to keep the log short.
                            if(index == 13 || index == 14 || index ==15 ||index == 16){
                                Log.e(TAG,"landmark result, index: "+index+", x: "+x+", y: "+y+", z: "+z+", visibility: "+visibility+", presence: "+presence);
                            }

                            x_33[index] = x;
                            y_33[index] = y;
                            z_33[index] = z;
                            visibility_33[index] = visibility;
                            presence_33[index] = presence;

                            index++;
                        }

                        // 记录核心点坐标
                        keypoint_4[0] = x_33[11];
                        keypoint_4[2] = x_33[12];
                        keypoint_4[1] = y_33[11];
                        keypoint_4[3] = y_33[23];
                        // Called once per detected pose, so with several poses native code
                        // receives several updates per frame.
                        mJniServices.UpdateSkeletonDataJni(x_33, y_33, z_33, visibility_33, presence_33, keypoint_4);
                    }
                }

                // The overlay gets the whole first result whenever it holds any pose, on every SDK
                // level.
                if (!resultBundle.getResults().get(0).landmarks().isEmpty()) {
                    mOverlayView.setResults(resultBundle.getResults().get(0));
                }
            }
        };

        // The landmarker helper created here is passed to whichever camera helper is opened next.
        mPoseLandmarkerHelper = new PoseLandmarkerHelper(this,mLandmarkerListener);
    }

    private void setupOrientationListener() {
        // Any earlier listener is disabled so only one listener feeds rotations to the helpers.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // 检测设备方向变化
                int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();

                if (rotation != lastRotation) {
                    lastRotation = rotation;

                    // 根据设备方向调整预览
                    int degrees = 0;
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_90:
                            degrees = 90;
                            break;
                        case Surface.ROTATION_180:
                            degrees = 180;
                            break;
                        case Surface.ROTATION_270:
                            degrees = 270;
                            break;
                    }

                    int adjustedRotation;
                    if (deviceInfoParam.getCameraFacing() == CameraCharacteristics.LENS_FACING_FRONT) {
                        // For the front camera the sum is negated mod 360; for example sensor 270
                        // with display 0 gives 270 and then 90, and with display 90 gives 0 and
                        // then 0.
                        adjustedRotation = (deviceInfoParam.getSensorRotation() + degrees) % 360;
                        adjustedRotation = (360 - adjustedRotation) % 360;
                    } else {
                        // For the back camera, sensor 90 with display 90 gives (90 - 90 + 360) %
                        // 360 = 0; adding 360 first keeps the result from going negative.
                        adjustedRotation = (deviceInfoParam.getSensorRotation() - degrees + 360) % 360;
                    }

                    // 更新相机旋转角度
                    if(camera2Helper != null) {
                        camera2Helper.setmRotation(adjustedRotation);
                    }

                    if(cameraXHelper != null) {
                        cameraXHelper.setmRotation(adjustedRotation);
                    }
                    DrLog.e(TAG, "UnityStartCamera camera information, rotation: "+rotation+", adjustedRotation: "+adjustedRotation+", SensorRotation: "+deviceInfoParam.getSensorRotation());
                }

            }
        };

        // A new listener is created and enabled on each start; the earlier one was disabled above.
        orientationListener.enable();
    }


}
