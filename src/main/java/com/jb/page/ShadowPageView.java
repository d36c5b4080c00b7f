/*
 * Draws a slide page turn in which the top page casts a shadow. While the scheduler reports state
 * 3, the second queued page is painted still at the origin, and the head page is drawn on top of
 * it, shifted by its left edge. The shadow drawable is then drawn along that edge. An empty queue
 * shows the loading screen, and any other scheduler state calls flushPending, which drops all
 * queued pages on the handler.
 */
package com.jb.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShadowPageView extends SlidePageView {
    protected Drawable pageShadow = null;

    public ShadowPageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Canvas canvase = canvas;
        if (this.pageQueue.size() == 0){
            drawLoading(canvas);
        } else if (this.scheduler.getState() == 3) {

            // The page beneath stays at x 0 and is drawn first so the sliding page covers it.
            if (pageQueue.size() > 1) {
                ItemView viewholder2 = pageQueue.get(1);
                Bitmap bmto = viewholder2.getPage().getSurfaceBitmap();

                if (bmto == null) {
                    bmto = viewholder2.getPage().getSurfaceBitmap();
                }

                if (bmto != null) {
                    canvase.drawBitmap(viewholder2.getPage().getSurfaceBitmap(), 0f, 0f, paint);
                }

                drawPageExtras(canvase, viewholder2.getPage(), 0);
            }

            if (pageQueue.size() > 0) {
                ItemView viewholder1 = pageQueue.getFirst();

                if (viewholder1.getPage().getSurfaceBitmap() != null) {
                    canvase.drawBitmap(viewholder1.getPage().getSurfaceBitmap(), viewholder1.getLeft(), 0f, paint);
                }

                drawPageExtras(canvase, viewholder1.getPage(), (int) viewholder1.getLeft());
            }

            if (this.pageQueue.size() > 1) {
                if (this.pageShadow != null) {
                    ItemView vh = pageQueue.getFirst();
                    Rect bound = this.pageShadow.copyBounds();
                    bound.left = (int) vh.getLeft();
                    // The shadow starts at the head page's left edge, spans the drawable's own
                    // width and runs from the top to that page's bottom. It is drawn only when a
                    // drawable is set and a second page is queued.
                    bound.right = (bound.left + this.pageShadow.getIntrinsicWidth());
                    bound.top = 0;
                    bound.bottom = (int) vh.getBottom();
                    this.pageShadow.setBounds(bound);
                    this.pageShadow.draw(canvas);
                }
            }
        } else if (this.scheduler.getState() != 3) {
            this.flushPending();
        }
    }

    public void setPageShadow(Drawable pageShadow) {
        this.pageShadow = pageShadow;
    }
}
