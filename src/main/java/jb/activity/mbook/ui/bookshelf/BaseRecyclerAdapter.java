/*
 * Generic RecyclerView adapter that keeps a list of items and leaves holder creation and binding
 * to subclasses. Each holder created is tagged onto its item view and given one shared click
 * handler, which turns a tap into a position and item id for an optional listener.
 */
package jb.activity.mbook.ui.bookshelf;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvino.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    BaseActivity activity;
    protected List<T> items;
    protected LayoutInflater inflater;

    private OnItemClickListener listener;

    /**
     * One instance serves every item view; it reads listener at click time, so a listener set
     * later still gets clicks, and a null listener drops them.
     */
    private ItemClickListener clickListener;

    public BaseRecyclerAdapter(BaseActivity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        this.clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                if (listener != null) listener.onItemClick(position, id);
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = onCreateItemHolder(parent, viewType);
        if (holder != null) {
            // The tag must be the holder, because the click handler casts getTag back to a
            // ViewHolder.
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(clickListener);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder(holder, items.get(position), position);
    }

    protected abstract void onBindItemHolder(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<T> items) {
        // A null or empty list is ignored, so setData cannot empty the adapter; for example, 5 old
        // items and 3 new ones clear and notify, then report an insert of positions 0 to 2.
        if (items != null && items.size() > 0) {
            this.items.clear();
            notifyDataSetChanged();
            this.items.addAll(items);
            notifyItemRangeInserted(0, items.size());
        }
    }

    /**
     * Returns the adapter's own list, so edits made through it show only after the caller
     * notifies.
     */
    public final List<T> getData() {
        return items;
    }

    public interface OnItemClickListener {
        void onItemClick(final int position, final long id);
    }

    abstract static class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            // The holder's current adapter position, which can be NO_POSITION while an update is
            // pending.
            onItemClick(holder.getAdapterPosition(), holder.getItemId());
        }

        public abstract void onItemClick(int position, long id);
    }

}
