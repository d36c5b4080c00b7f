/*
 * Backs a list of books in which each row shows a name, author, summary and cover taken from the
 * FeatureDetailModel list passed to setModels. getView reuses rows through a ViewHolder kept in
 * the row's tag, resets it with clearHolder, fills the text and hands the cover URL to loadCover.
 * A cover is taken from the memory cache, then from a synchronous disk read; if neither has it,
 * the ImageView is tagged with the URL and kept in pendingViews until onImageLoaded reports a
 * bitmap for that same URL. clearHolder takes a reused row's ImageView out of pendingViews and
 * clears its tag, so a late bitmap for the row's old book finds no matching view.
 */
package jb.activity.mbook.business.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;
import com.obvino.util.ImageLoader.ImageLoadListener;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class FeatureDetailAdapter extends BaseAdapter implements ImageLoadListener {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FeatureDetailModel> models;
    private ImageLoader imageLoader;
    /**
     * ImageViews still waiting for a cover; each one's view tag holds its cover URL, which
     * onImageLoaded compares against the URL that was loaded.
     */
    private ArrayList<ImageView> pendingViews;

    public FeatureDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ExecutorImageLoader.getInstance();
        this.pendingViews = new ArrayList<ImageView>();
    }

    public void setModels(ArrayList<FeatureDetailModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        // With no list set, the list shows zero rows, so getView is never asked to read from a
        // null models.
        return null == models ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return null == models ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflated with no parent, so the XML root's layout params are not resolved against
            // the list at this point.
            convertView = inflater.inflate(R.layout.layout_feature_detail_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.book_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.book_author);
            holder.summaryView = (TextView) convertView.findViewById(R.id.book_summary);
            holder.coverView = (ImageView) convertView.findViewById(R.id.book_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resetting before filling means a reused row never shows the previous book's text or
        // cover while the new cover is still loading.
        clearHolder(holder);
        holder.nameView.setText(models.get(position).getBookName());
        holder.authorView.setText(models.get(position).getAuthor());
        holder.summaryView.setText(models.get(position).getDetail());
        loadCover(holder.coverView, models.get(position).getImageMid());
        return convertView;
    }

    private void loadCover(ImageView imageView, String url) {
        // Without a view or a URL, the default cover set by clearHolder stays in place.
        if (null == imageView || TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = imageLoader.getCachedBitmap(url);
        if (null == bitmap) {
            // The disk read also registers this adapter as the listener; a null result leaves the
            // view waiting for onImageLoaded with this URL.
            bitmap = imageLoader.loadImageFromDisk(GlobalVar.bookCoverPath, url, this);
            if (null != bitmap) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setTag(url);
                pendingViews.add(imageView);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void clearHolder(ViewHolder holder) {
        holder.nameView.setText(null);
        holder.authorView.setText(null);
        holder.summaryView.setText(null);
        holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.mb_default_obvino_cover));
        holder.coverView.setTag(null);
        pendingViews.remove(holder.coverView);
    }

    @Override
    public boolean isCancelled() {
        // No request from this adapter is ever reported as cancelled, whichever list is shown.
        return false;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // Only the first pending view whose tag equals the URL gets the bitmap. The break right
        // after the removal stops the loop from going on over the changed list. A second visible
        // row with the same URL stays pending.
        if (null != bitmap) {
            for (ImageView imageView : pendingViews) {
                if (imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                    pendingViews.remove(imageView);
                    break;
                }
            }
        }
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        TextView nameView;
        TextView authorView;
        TextView summaryView;
        ImageView coverView;
    }
}
