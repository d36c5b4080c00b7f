/*
 * Puts a book cover into an ImageView. An empty image name shows the default resource; otherwise
 * the cover is requested from the shared ImageLoader under GlobalVar.bookCoverPath. A bitmap
 * returned directly by loadImage is set at once, and one passed to the listener is set when
 * onImageLoaded runs.
 */
package jb.activity.mbook.business.cover;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obvino.GlobalVar;
import com.obvino.util.ImageLoader;

public class CoverLoader {

    public static void showCover(final ImageView view, String covserImg, int defaultResId) {
        loadCoverOrDefault(view, covserImg, defaultResId);
    }

    // Shows the cached cover at once if present; otherwise the loader delivers it asynchronously
    private static void loadCoverOrDefault(final ImageView view, String coverImg, int defaultResId) {
        // TextUtils.isEmpty also treats null as empty, so a null name shows the default and starts
        // no load.
        if (TextUtils.isEmpty(coverImg))
            view.setImageResource(defaultResId);
        else {
            Bitmap coverbp = ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath,
                    coverImg, new ImageLoader.ImageLoadListener() {

                        @Override
                        public boolean isCancelled() {
                            // Always reports not cancelled, so the loader is never told to drop
                            // this request.
                            return false;
                        }

                        @Override
                        public void onImageLoaded(Bitmap bmp, String fileName) {
                            // A null bitmap leaves the view as it is; the default resource is not
                            // applied here.
                            if (bmp != null) {
                                view.setImageBitmap(bmp);
                            }
                        }
                    });
            // When loadImage returns null the view is left unchanged at this point.
            if(coverbp!=null){
                view.setImageBitmap(coverbp);
            }
        }
    }
}
