/*
 * Holds one screen-sized RGB_565 bitmap, a canvas that draws into it and an anti-aliased paint,
 * all created lazily. prepare() creates the paint and drops the bitmap when MeasureTool reports a
 * different screen size, and the next getBitmap() or getCanvas() call allocates a new one.
 * recycle() frees the bitmap outright.
 */
package com.jb.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapCanvas {

    private Bitmap bitmap = null;
    private Canvas canvas = null;
    private Paint paint = null;

    /**
     * Allocation failures are caught as Throwable, so out-of-memory errors are caught too. A GC
     * request and one retry follow; if the retry also fails, the field stays null and null is
     * returned.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            final MeasureTool tool = MeasureTool.getInstance();
            final int height = tool.getScreenHeight();
            final int width = tool.getScreenWidth();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (Throwable t) {
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (Throwable t2) {
                    System.gc();
                }
            }
        }
        return bitmap;
    }

    public Canvas getCanvas() {
        if (canvas == null) {
            final Bitmap bmp = getBitmap();
            if (bmp != null) {
                // Binds to the bitmap and caches the canvas until prepare() or recycle() clears it
                // together with that bitmap.
                canvas = new Canvas(bitmap);
            } else {
                // Without a bitmap, an unbound canvas is returned and not kept.
                return new Canvas();
            }
        }
        return canvas;
    }

    /**
     * Null until prepare() has run at least once.
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Allocates nothing. A bitmap of the wrong size, say 1080x1920 after the screen reports
     * 1920x1080, is recycled and nulled with its canvas. getBitmap() then rebuilds it lazily.
     */
    public void prepare() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        final MeasureTool tool = MeasureTool.getInstance();
        final int height = tool.getScreenHeight();
        final int width = tool.getScreenWidth();
        if (bitmap != null && bitmap.getHeight() == height && bitmap.getWidth() == width) {
            return;
        }
        if (bitmap != null) {
            canvas = null;
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void recycle() {
        if (bitmap != null) {
            canvas = null;
            bitmap.recycle();
            bitmap = null;
        }
    }
}
