package app.activity.mbook.business.comic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.obvino.GlobalVar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The chapter directory page of a comic.
 */
public class ComicDirView extends ListView {
    private ChapterDirAdapter adapter;

    public ComicDirView(Context context) {
        super(context);
        adapter = new ChapterDirAdapter(context);
        setAdapter(adapter);
    }

    /** Fetches the comic's chapters from the book server and lists them. */
    public void load(final String comicId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(GlobalVar.http_host + "?m=home&c=Api&a=comicChapters&comicId=" + comicId).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    final ComicDirModel model = new ComicDirModel(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (model.getChapters() != null) {
                                adapter.setItems(model.getChapters());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
