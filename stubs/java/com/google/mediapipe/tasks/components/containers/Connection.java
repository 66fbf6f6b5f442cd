// Stand-in for MediaPipe tasks-vision (not served; a pose model cannot be rebuilt here): only the
// members this game calls.
package com.google.mediapipe.tasks.components.containers;

public class Connection {
    private final int start;
    private final int end;

    public Connection(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }
}
