/*
 * Custom view that draws pose landmarks from a MediaPipe pose result over its own area, as red
 * points joined by green lines. setResults stores a result and requests a redraw, while clear
 * drops it, resets both paints and restores their settings. Landmark coordinates are normalized,
 * so onDraw scales them by the view's current width and height.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.mediapipe.tasks.components.containers.Connection;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;

import java.util.List;

public class OverlayView extends View {
    private final String TAG = "OverlayView";
    /**
     * Null until setResults is called and again after clear. onDraw draws nothing while it is
     * null.
     */
    private PoseLandmarkerResult results;
    private final Paint pointPaint;
    private final Paint linePaint;

    public OverlayView(Context context, AttributeSet attrs){
        super(context, attrs);
        pointPaint = new Paint();
        linePaint = new Paint();
        initPaints();
    }

    public void clear(){
        results = null;
        pointPaint.reset();
        linePaint.reset();
        invalidate();
        // reset wipes color, width and style, so initPaints must run after it. results is already
        // null, so the requested redraw draws nothing either way.
        initPaints();
    }

    private void initPaints(){
        linePaint.setColor(0xFF00FF00);
        linePaint.setStrokeWidth(8f);
        linePaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(0xFFFF0000);
        // For drawPoint the stroke width sets the point size, so each landmark is an 8-pixel red
        // dot.
        pointPaint.setStrokeWidth(8f);
        pointPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(results!=null){
            for(List<NormalizedLandmark> landmarks : results.landmarks()){
                for(NormalizedLandmark normalizedLandmark : landmarks){
                    // For example, x = 0.5 on a 1080-pixel-wide view lands at 540.
                    canvas.drawPoint(
                            normalizedLandmark.x()*getWidth(),
                            normalizedLandmark.y()* getHeight(),
                            pointPaint);
                }

                // Each connection is drawn between the start and end landmarks of the first pose
                // in the result.
                for(Connection connection : PoseLandmarker.POSE_LANDMARKS){
                    canvas.drawLine(
                            results.landmarks().get(0).get(connection.start()).x()*getWidth(),
                            results.landmarks().get(0).get(connection.start()).y()*getHeight(),
                            results.landmarks().get(0).get(connection.end()).x()*getWidth(),
                            results.landmarks().get(0).get(connection.end()).y() * getHeight(),
                            linePaint
                    );
                }
            }
        }
    }
    public void setResults(
            PoseLandmarkerResult poseLandmarkerResults){
        results = poseLandmarkerResults;
        invalidate();
    }
}
