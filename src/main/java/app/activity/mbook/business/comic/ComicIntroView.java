package app.activity.mbook.business.comic;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.GlobalVar;

import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;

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
        HttpManager.newRequestBuilder()
                .setUrl(GlobalVar.http_host + "?m=home&c=Api&a=comicDetail&comicId=" + comicId)
                .buildCall().enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, int id) {
                        ComicDetail detail = new ComicDetail(response);
                        introText.setText(detail.getIntroduction());
                        if (detail.getRecommendComics() != null) {
                            adapter.setItems(detail.getRecommendComics());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
