// Stand-in for MediaPipe tasks-vision (not served; a pose model cannot be rebuilt here): only the
// members this game calls. Instead of a model, the landmarker places the 33 landmarks of one pose
// inside the box of the bright pixels of the image it is given; an image without any gives no pose.
package com.google.mediapipe.tasks.vision.poselandmarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.mediapipe.framework.image.BitmapExtractor;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Connection;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PoseLandmarker {
    private static final int LANDMARK_COUNT = 33;
    private static final int[][] PAIRS = {
            {0, 1}, {1, 2}, {2, 3}, {3, 7}, {0, 4}, {4, 5}, {5, 6}, {6, 8}, {9, 10}, {11, 12},
            {11, 13}, {13, 15}, {15, 17}, {15, 19}, {15, 21}, {17, 19}, {12, 14}, {14, 16},
            {16, 18}, {16, 20}, {16, 22}, {18, 20}, {11, 23}, {12, 24}, {23, 24}, {23, 25},
            {24, 26}, {25, 27}, {26, 28}, {27, 29}, {28, 30}, {29, 31}, {30, 32}, {27, 31}, {28, 32}};
    public static final Set<Connection> POSE_LANDMARKS;

    static {
        Set<Connection> connections = new HashSet<>();
        for (int[] pair : PAIRS) {
            connections.add(new Connection(pair[0], pair[1]));
        }
        POSE_LANDMARKS = Collections.unmodifiableSet(connections);
    }

    private final PoseLandmarkerOptions options;

    private PoseLandmarker(PoseLandmarkerOptions options) {
        this.options = options;
    }

    /**
     * The context and options are only stored. Unlike MediaPipe, which loads the model asset here
     * and throws if it cannot, this stub loads nothing.
     */
    public static PoseLandmarker createFromOptions(Context context, PoseLandmarkerOptions options) {
        return new PoseLandmarker(options);
    }

    public void detectAsync(MPImage image, long timestampMs) {
        try {
            // The listener runs on the caller's thread before detectAsync returns. MediaPipe
            // instead returns at once, delivers results later from its own thread, and rejects
            // calls outside LIVE_STREAM mode.
            options.resultListener.run(new PoseLandmarkerResult(timestampMs, detect(image)), image);
        } catch (RuntimeException e) {
            if (options.errorListener == null) {
                throw e;
            }
            options.errorListener.onError(e);
        }
    }

    private static List<List<NormalizedLandmark>> detect(MPImage image) {
        Bitmap bitmap = BitmapExtractor.extract(image);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int x0 = width, y0 = height, x1 = -1, y1 = -1, bright = 0;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (luma(p) > 128) {
                x0 = Math.min(x0, i % width);
                x1 = Math.max(x1, i % width);
                y0 = Math.min(y0, i / width);
                y1 = Math.max(y1, i / width);
                bright++;
            }
        }
        List<List<NormalizedLandmark>> poses = new ArrayList<>();
        if (bright == 0) {
            return poses;
        }
        float visibility = bright / (float) ((x1 - x0 + 1) * (y1 - y0 + 1));
        List<NormalizedLandmark> pose = new ArrayList<>();
        for (int i = 0; i < LANDMARK_COUNT; i++) {
            float x = x0 + (x1 - x0) * (i % 3) / 2f;
            float y = y0 + (y1 - y0) * i / (float) (LANDMARK_COUNT - 1);
            // Presence is the brightness of the pixel under the landmark.
            float presence = luma(pixels[Math.round(y) * width + Math.round(x)]) / 255f;
            pose.add(new NormalizedLandmark(x / width, y / height, 0f, visibility, presence));
        }
        poses.add(pose);
        return poses;
    }

    private static int luma(int p) {
        return (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
    }

    /**
     * This does nothing here, while MediaPipe's close releases its native resources.
     */
    public void close() {
    }

    public interface ResultListener {
        void run(PoseLandmarkerResult result, MPImage input);
    }

    public interface ErrorListener {
        void onError(RuntimeException e);
    }

    public static class PoseLandmarkerOptions {
        private final ResultListener resultListener;
        private final ErrorListener errorListener;

        private PoseLandmarkerOptions(Builder builder) {
            resultListener = builder.resultListener;
            errorListener = builder.errorListener;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private ResultListener resultListener;
            private ErrorListener errorListener;

            /**
             * This setter and the next four ignore their argument, so they have no effect in this
             * stub.
             */
            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public Builder setMinPoseDetectionConfidence(float confidence) {
                return this;
            }

            public Builder setMinTrackingConfidence(float confidence) {
                return this;
            }

            public Builder setMinPosePresenceConfidence(float confidence) {
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                return this;
            }

            public Builder setResultListener(ResultListener listener) {
                resultListener = listener;
                return this;
            }

            public Builder setErrorListener(ErrorListener listener) {
                errorListener = listener;
                return this;
            }

            public PoseLandmarkerOptions build() {
                return new PoseLandmarkerOptions(this);
            }
        }
    }
}
