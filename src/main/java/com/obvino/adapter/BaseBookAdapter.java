package com.obvino.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvino.GlobalVar;
import com.obvino.util.ImageLoader;

/**
 * List adapter of the store's book lists: keeps the context its subclasses set and loads a row's
 * image from the server, showing a default picture until it arrives.
 */
public abstract class BaseBookAdapter extends BaseListAdapter implements ImageLoader.ImageLoadListener {

    protected Context context;

    /**
     * Shows defaultRes in view, then the image at url once loaded. The view's tag holds the url it
     * waits for, so a recycled row never gets the image of the row it showed before.
     */
    protected void loadImage(ImageView view, int defaultRes, String url) {
        if (view == null) {
            return;
        }
        view.setTag(url);
        if (url == null || url.length() == 0) {
            view.setImageResource(defaultRes);
            return;
        }
        Bitmap bitmap = ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, url, this);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(defaultRes);
        }
    }

    /** A finished load redraws the rows, which then find the image in the memory cache. */
    @Override
    public void onImageLoaded(Bitmap bitmap, String key) {
        if (bitmap != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
