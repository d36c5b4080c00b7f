package app.activity.mbook.business.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;

import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;

/**
 * The introduction page of a comic: its introduction text and preview pictures above the comics
 * recommended with it.
 */
public class ComicIntroView extends ListView {
    private TextView introText;
    private LinearLayout previews;
    private RecommendAdapter adapter;

    public ComicIntroView(Context context) {
        super(context);
        introText = new TextView(context);
        addHeaderView(introText);
        previews = new LinearLayout(context);
        addHeaderView(previews);
        adapter = new RecommendAdapter(context);
        setAdapter(adapter);
    }

    /** Fetches the comic's detail from the book server and shows it. */
    public void load(final String comicId) {
        HttpManager.newRequestBuilder()
                .setUrl(GlobalVar.http_host + "?m=home&c=Api&a=comicDetail&comicId=" + comicId)
                .buildCall().enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, int id) {
                        ComicDetail detail = new ComicDetail(response);
                        introText.setText(detail.getIntroduction());
                        for (int i = 0; detail.getPreviewImages() != null && i < detail.getPreviewImages().length; i++) {
                            showPreview(detail.getPreviewImages()[i]);
                        }
                        if (detail.getRecommendComics() != null) {
                            adapter.setItems(detail.getRecommendComics());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void showPreview(String url) {
        final ImageView image = new ImageView(getContext());
        float density = getResources().getDisplayMetrics().density;
        previews.addView(image, new LinearLayout.LayoutParams((int) (90 * density), (int) (120 * density)));
        // a picture already in memory comes back at once, any other through the listener
        image.setImageBitmap(ExecutorImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, url, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String key) {
                image.setImageBitmap(bitmap);
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }));
    }
}
