package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the skin bitmap stretched over the whole view, on top of the photo.
 */
public class DrawOnTopPhotoView extends View {

    private final Bitmap skin;
    /**
     * Bitmap filtering smooths the skin when it is stretched to a size other than its own.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect area = new Rect();

    public DrawOnTopPhotoView(Context context, Bitmap skin) {
        super(context);
        this.skin = skin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The photo screen recycles the skin when it closes, so a recycled one is not drawn.
        if (skin != null && !skin.isRecycled()) {
            // Set on every draw so the skin follows any change in the view's size.
            area.set(0, 0, getWidth(), getHeight());
            // A null source rectangle takes the whole skin.
            canvas.drawBitmap(skin, null, area, paint);
        }
    }
}
