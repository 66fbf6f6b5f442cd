// Stand-in for MediaPipe tasks-vision (not served; a pose model cannot be rebuilt here): only the
// members this game calls.
package com.google.mediapipe.tasks.core;

public enum Delegate {
    CPU,
    GPU
}
