/*
 * Keeps a process-wide FIFO of reusable BitmapCanvas objects behind a lazily created singleton,
 * with every method synchronized on it. acquire() hands out a pooled or new entry and release()
 * returns one to the tail. fillPool() tops the pool up and clearPool() frees every bitmap.
 */
package com.jb.page;

import java.util.LinkedList;

public class BitmapPool {

    private LinkedList<BitmapCanvas> pool = new LinkedList<BitmapCanvas>();

    private static BitmapPool instance = null;

    private BitmapPool() {
    }

    public synchronized static BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    /**
     * Re-prepares existing entries first so stale-sized bitmaps are dropped, then adds entries
     * until the pool holds three. No bitmap is allocated here.
     */
    public synchronized void fillPool() {
        for (int i = 0; i < pool.size(); ++i) {
            BitmapCanvas canvas = pool.get(i);
            canvas.prepare();
        }
        while (pool.size() < 3) {
            BitmapCanvas canvas = new BitmapCanvas();
            canvas.prepare();
            pool.offer(canvas);
        }
    }

    public synchronized void clearPool() {
        while (pool.size() > 0) {
            BitmapCanvas canvas = pool.poll();
            canvas.recycle();
        }
    }

    public synchronized void release(BitmapCanvas bmp) {
        pool.offer(bmp);
    }

    /**
     * Never blocks on an empty pool: it creates a new entry instead, and prepare() gives it a
     * paint before it is returned.
     */
    public synchronized BitmapCanvas acquire() {
        BitmapCanvas canvas = pool.poll();
        if (canvas == null) {
            canvas = new BitmapCanvas();
        }
        canvas.prepare();
        return canvas;
    }
}
