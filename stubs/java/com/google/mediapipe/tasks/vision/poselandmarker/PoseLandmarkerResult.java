// Stand-in for MediaPipe tasks-vision (not served; a pose model cannot be rebuilt here): only the
// members this game calls.
package com.google.mediapipe.tasks.vision.poselandmarker;

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.List;

public class PoseLandmarkerResult {
    private final long timestampMs;
    private final List<List<NormalizedLandmark>> landmarks;

    PoseLandmarkerResult(long timestampMs, List<List<NormalizedLandmark>> landmarks) {
        this.timestampMs = timestampMs;
        this.landmarks = landmarks;
    }

    public long timestampMs() {
        return timestampMs;
    }

    public List<List<NormalizedLandmark>> landmarks() {
        return landmarks;
    }
}
