/*
 * Binds a list of ComicDirModel.Chapter entries to list rows and shows only each chapter's title.
 * Rows are inflated once and then reused through a ViewHolder kept in the row's tag. setItems
 * swaps the list reference without calling notifyDataSetChanged, so the list view only picks up
 * the change when the caller triggers a refresh.
 */
package app.activity.mbook.business.comic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class ChapterDirAdapter extends BaseAdapter {
    private ArrayList<ComicDirModel.Chapter> items;
    private Context context;
    private LayoutInflater inflater;

    public ChapterDirAdapter(Context context){
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    public void setItems(ArrayList<ComicDirModel.Chapter> items){
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setItems is
        // called.
        return items!=null? items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items!=null? items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids follow list order and are not tied to a chapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A new row is inflated and its views are looked up only when there is no recycled row; a
        // recycled row brings its holder back through getTag.
        if (null == convertView) {
            view = inflater.inflate(R.layout.mb_book_directory_listview_item_layout, null);
            holder = new ViewHolder();
            holder.chapterName = (TextView) view.findViewById(R.id.chaptername);
            holder.cover = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The title is read from the list on every bind, because a recycled row still shows the
        // title of the chapter it held before.
        holder.chapterName.setText(items.get(position).getTitle());
        return view;
    }

    class ViewHolder {
        TextView chapterName;
        ImageView cover;
    }
}
