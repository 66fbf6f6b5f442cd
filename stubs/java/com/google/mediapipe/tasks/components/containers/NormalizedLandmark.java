// Stand-in for MediaPipe tasks-vision (not served; a pose model cannot be rebuilt here): only the
// members this game calls.
package com.google.mediapipe.tasks.components.containers;

import java.util.Optional;

public class NormalizedLandmark {
    private final float x;
    private final float y;
    private final float z;
    private final float visibility;
    private final float presence;

    public NormalizedLandmark(float x, float y, float z, float visibility, float presence) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.visibility = visibility;
        this.presence = presence;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }

    public Optional<Float> visibility() {
        return Optional.of(visibility);
    }

    public Optional<Float> presence() {
        return Optional.of(presence);
    }
}
