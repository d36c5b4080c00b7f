package app.activity.mbook.business.comic;

import android.content.Context;
import android.widget.ListView;

import com.obvino.GlobalVar;

import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;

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
        HttpManager.newRequestBuilder()
                .setUrl(GlobalVar.http_host + "?m=home&c=Api&a=comicChapters&comicId=" + comicId)
                .buildCall().enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, int id) {
                        ComicDirModel model = new ComicDirModel(response);
                        if (model.getChapters() != null) {
                            adapter.setItems(model.getChapters());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
