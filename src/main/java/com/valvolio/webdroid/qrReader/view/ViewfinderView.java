/*
 * Draws a green square aiming frame centred on the view and a yellow dot for each recent possible
 * result point. Points arrive from the decoding thread through addPossibleResultPoint, and onDraw
 * scales them from preview-frame coordinates to the view's size.
 */
package com.valvolio.webdroid.qrReader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay on the camera preview: draws the aiming frame and the possible result points found so far.
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> points = new ArrayList<ResultPoint>();
    private int previewWidth = 1;
    private int previewHeight = 1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size of the preview frames the points are found in (they are scaled onto this view). */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (points) {
            points.add(point);
            // Only the newest 20 points are kept: adding a 21st evicts the oldest.
            if (points.size() > 20) {
                points.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame's side is five eighths of the shorter view side. For example, a 1080x1920 view
        // gets a 675-pixel square.
        int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 5 / 8;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        synchronized (points) {
            for (ResultPoint p : points) {
                // x is scaled from 0..previewWidth onto 0..w, and y likewise. The preview size
                // starts at 1, so nothing divides by zero before the first frame sets it.
                canvas.drawCircle(p.getX() * w / previewWidth, p.getY() * h / previewHeight, 6, paint);
            }
        }
    }
}
