package jb.activity.mbook.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list adapter over a list of items, each shown in one row of layoutId; subclasses fill a row
 * in convert through its CommonViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context context;

    protected final ListView listView;

    protected final List<T> data;

    protected final int layoutId;

    public CommonAdapter(Context context, ListView listView, List<T> data, int layoutId) {
        this.context = context;
        this.listView = listView;
        this.data = data;
        this.layoutId = layoutId;
    }

    /** Fills the row of holder with item. */
    public abstract void convert(CommonViewHolder holder, T item);

    /** Puts items into the list (in place of the old ones when refresh is true) and redraws. */
    public void setData(List<T> items, boolean refresh) {
        if (refresh) {
            data.clear();
        }
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
