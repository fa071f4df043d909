/*
 * Moves and pinch-zooms a photo by editing the shared static matrix in PhotoShowActivity and
 * reapplying it to the touched ImageView on every event. Each gesture copies the matrix into
 * savedMatrix when it starts. Every move then rebuilds the matrix from that copy plus the total
 * offset or scale, so errors do not build up across moves.
 */
package com.cyririx.adapters;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.PhotoShowActivity;

/**
 * Moves the photo with one finger and pinch-zooms it around the fingers' midpoint with two,
 * changing PhotoShowActivity.matrix and setting it on the touched ImageView.
 */
public class OnImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    // Pinches with fingers closer than this, in pixels, are ignored as too unsteady.
    private static final float MIN_SPACING = 10f;

    /**
     * mode goes from NONE to DRAG on the first finger, to ZOOM when a second finger lands more
     * than MIN_SPACING away, and back to NONE when any finger lifts. Moves after lifting one of
     * two fingers therefore do nothing until a new ACTION_DOWN.
     */
    private int mode = NONE;
    private final Matrix savedMatrix = new Matrix();
    private float startX, startY, midX, midY;
    private float oldSpacing = 1f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix matrix = PhotoShowActivity.matrix;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldSpacing = spacing(event);
                if (oldSpacing > MIN_SPACING) {
                    savedMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM) {
                    float newSpacing = spacing(event);
                    if (newSpacing > MIN_SPACING) {
                        // Scale is relative to the spacing at pinch start: fingers 40 px apart
                        // spreading to 80 px give 80 / 40 = 2, applied about the starting
                        // midpoint.
                        float scale = newSpacing / oldSpacing;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midX, midY);
                    }
                }
                break;
        }

        ((ImageView) v).setImageMatrix(matrix);
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
