// Stand-in for MediaPipe tasks-vision (not served; a pose model cannot be rebuilt here): only the
// members this game calls.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public final class BitmapExtractor {
    private BitmapExtractor() {
    }

    public static Bitmap extract(MPImage image) {
        return image.bitmap;
    }
}
