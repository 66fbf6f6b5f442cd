/*
 * Wraps a MediaPipe pose landmarker running in live-stream mode on the GPU and hands its output to
 * a listener. The constructor builds the landmarker through setupPoseLandmarker. detectLiveStream
 * prepares a camera bitmap and submits it with an uptime timestamp. MediaPipe later calls
 * returnLivestreamResult or returnLivestreamError, which wrap the outcome for the listener. After
 * clearPoseLandmarker closes the landmarker, frames are ignored until setupPoseLandmarker runs
 * again.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;

import java.util.ArrayList;
import java.util.List;

public class PoseLandmarkerHelper {
    private static final String TAG = "PoseLandmarkerHelper";
    public static final int DELEGATE_MODE = 1;

    /**
     * All three thresholds are 0.5 and go straight into the landmarker options.
     */
    public static final float DEFAULT_POSE_DETECTION_CONFIDENCE = 0.5F;
    public static final float DEFAULT_POSE_TRACKING_CONFIDENCE = 0.5F;
    public static final float DEFAULT_POSE_PRESENCE_CONFIDENCE = 0.5F;
    /**
     * Fixed at LIVE_STREAM, so the listener registration in setup always runs and the mode check
     * in detectLiveStream never throws.
     */
    public static final RunningMode RUNNINGMODE = RunningMode.LIVE_STREAM;

    private final Context context;
    private final PoseLandmarkerHelper.LandmarkerListener poseLandmarkerHelperListener;

    private PoseLandmarker poseLandmarker;

    public interface LandmarkerListener {
        /**
         * The one-argument form forwards with error code 404, so implementers only need the
         * two-argument form and onResults.
         */
        default void onError(String error) {
            onError(error, 404);
        }

        void onError(String error, int errorCode);

        void onResults(ResultBundle resultBundle);
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public void clearPoseLandmarker(){
        if(poseLandmarker != null)
         {
            poseLandmarker.close();
            poseLandmarker = null;
         }
    }

    /**
     * Also true when setup failed, since the field is assigned only on success.
     */
    public boolean isClose(){
        return poseLandmarker == null;
    }

    public PoseLandmarkerHelper(Context context, PoseLandmarkerHelper.LandmarkerListener listener){
        this.context = context;
        this.poseLandmarkerHelperListener = listener;
        // Setup failures reach the listener during construction, so the listener must be ready for
        // onError before this returns.
        setupPoseLandmarker();
    }

    /**
     * Assigns a fresh landmarker to the field. Only clearPoseLandmarker closes a previous
     * instance.
     */
    public void setupPoseLandmarker(){
        try{
            // The model is loaded by file name from the app's assets.
            BaseOptions baseOptions = BaseOptions.builder()
                    .setDelegate(Delegate.GPU)
                    .setModelAssetPath("pose_landmarker_full.task")
                    .build();

            PoseLandmarker.PoseLandmarkerOptions.Builder poseLandmarkerOptionsBuilder =
                    PoseLandmarker.PoseLandmarkerOptions.builder()
                            .setBaseOptions(baseOptions)
                            .setMinPoseDetectionConfidence(DEFAULT_POSE_DETECTION_CONFIDENCE)
                            .setMinTrackingConfidence(DEFAULT_POSE_TRACKING_CONFIDENCE)
                            .setMinPosePresenceConfidence(DEFAULT_POSE_PRESENCE_CONFIDENCE)
                            .setRunningMode(RUNNINGMODE);

            if(RUNNINGMODE == RunningMode.LIVE_STREAM){
                // Live-stream mode delivers output only through these listeners, so both are
                // registered before building.
                poseLandmarkerOptionsBuilder
                        .setResultListener(this::returnLivestreamResult)
                        .setErrorListener(this::returnLivestreamError);
            }

            PoseLandmarker.PoseLandmarkerOptions options =
                    poseLandmarkerOptionsBuilder.build();
            poseLandmarker =
                    PoseLandmarker.createFromOptions(context, options);
        }catch (RuntimeException e) {
            // The exception message goes to the log, while the listener gets a fixed text.
            // poseLandmarker is left unchanged.
            poseLandmarkerHelperListener.onError(
                    "Pose Landmarker failed to initialize. See error logs for " +
                            "details"
            );
            Log.e(TAG, "MediaPipe failed to load the task with error: " + e
                    .getMessage());
        }
    }

    /**
     * Only valid in live-stream mode; the rotation in degrees is applied only when mirror is true.
     */
    public void detectLiveStream(Bitmap bitmap, int rotation, boolean mirror){
        if(RUNNINGMODE != RunningMode.LIVE_STREAM){
            throw new IllegalArgumentException(
                    "Attempting to call detectLiveStream," +
                            " while not using RunningMode.LIVE_STREAM"
            );
        }
        // Taken before the bitmap is transformed, so the inference time computed later includes
        // that transformation.
        long frameTime = SystemClock.uptimeMillis();

        // Starts as the identity, so with mirror false the frame is copied without rotation or
        // flip.
        Matrix matrix = new Matrix();
        // Rotation is applied first, then a left-right flip. Bitmap.createBitmap shifts the
        // transformed image to fit its bounds, so the scale pivot does not move the output. A
        // 640x480 frame rotated by 90 comes out 480x640.
        if(mirror) {
            // Rotate the frame received from the camera to be in the same direction
            // as it'll be shown
            matrix.postRotate(rotation);

            //Flip horizontal frames that come from the front camera

            matrix.postScale(
                    -1f,
                    1f,
                    bitmap.getWidth(),
                    bitmap.getHeight()
            );
        }
        // Create the input frame and pass them into MediaPipe for processing
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        MPImage mpImage = new BitmapImageBuilder(rotatedBitmap).build();

        // If the landmarker is closed or failed to build, this does nothing and the frame is
        // dropped silently.
        detectAsync(mpImage, frameTime);
    }

    public void detectAsync(MPImage mpImage, long frameTime){
        if(poseLandmarker != null){
            poseLandmarker.detectAsync(mpImage, frameTime);
        }
    }

    private void returnLivestreamResult(
            PoseLandmarkerResult result,
            MPImage input){
        final long finishTimeMs = SystemClock.uptimeMillis();
        // Measured from the timestamp passed to detectAsync: a frame submitted at 10000 ms and
        // finished at 10035 ms gives 35 ms.
        final long inferenceTime = finishTimeMs - result.timestampMs();
        if(poseLandmarkerHelperListener != null) {
            List<PoseLandmarkerResult> list = new ArrayList<>();
            list.add(result);
            // Wraps the single result in a one-element list. Height is passed before width to
            // match the ResultBundle constructor.
            poseLandmarkerHelperListener.onResults(
                    new ResultBundle(
                            list,
                            inferenceTime,
                            input.getHeight(),
                            input.getWidth()
                    )
            );
        }
    }

    private void returnLivestreamError(RuntimeException error){
        if(poseLandmarkerHelperListener != null) {
            // A null exception message is replaced, so the listener always gets non-null text.
            poseLandmarkerHelperListener.onError(
                    error.getMessage() != null ? error.getMessage() : "An unknown error has occurred"
            );
        }
    }


    /**
     * Read-only holder for one delivery. The list is kept as passed, not copied.
     */
    public static class ResultBundle{
        private final List<PoseLandmarkerResult> results;
        private final long inferenceTime;
        private final int inputImageHeight;
        private final int inputImageWidth;

        public long getInferenceTime() {
            return inferenceTime;
        }

        public int getInputImageHeight() {
            return inputImageHeight;
        }

        public int getInputImageWidth() {
            return inputImageWidth;
        }

        public ResultBundle(List<PoseLandmarkerResult> results, long inferenceTime, int image_height, int image_width)
        {
            this.results = results;
            this.inferenceTime = inferenceTime;
            this.inputImageHeight = image_height;
            this.inputImageWidth = image_width;
        }

        public List<PoseLandmarkerResult> getResults() {
            return results;
        }

        @Override
        public String toString(){
            return "ResultBundle{" +
                    "results=" + results +
                    ", inferenceTime=" + inferenceTime +
                    ", inputImageHeight=" + inputImageHeight +
                    ", inputImageWidth=" + inputImageWidth +
                    '}';
        }
    }

}
