package app.activity.mbook.business.comic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.GlobalVar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The introduction page of a comic: its introduction text above the comics recommended with it.
 */
public class ComicIntroView extends ListView {
    private TextView introText;
    private RecommendAdapter adapter;

    public ComicIntroView(Context context) {
        super(context);
        introText = new TextView(context);
        addHeaderView(introText);
        adapter = new RecommendAdapter(context);
        setAdapter(adapter);
    }

    /** Fetches the comic's detail from the book server and shows it. */
    public void load(final String comicId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(GlobalVar.http_host + "?m=home&c=Api&a=comicDetail&comicId=" + comicId).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    final ComicDetail detail = new ComicDetail(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            introText.setText(detail.getIntroduction());
                            if (detail.getRecommendComics() != null) {
                                adapter.setItems(detail.getRecommendComics());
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
