/*
 * Backs a list of features built from the FeatureListModel list passed to setModels. Each row
 * shows a title, a summary, a cover and the value of getNum followed by the character 期. getView
 * reuses rows through a ViewHolder kept in the row's tag, resets the row with clearHolder, fills
 * it and passes the cover URL to loadCover. loadCover tries the memory cache, then a synchronous
 * disk read; otherwise it tags the ImageView with the URL and keeps it in pendingViews until
 * onImageLoaded delivers a bitmap for that URL.
 */
package jb.activity.mbook.business.feature;

import android.content.Context;
import android.graphics.Bitmap;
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

public class FeatureListAdapter extends BaseAdapter implements ImageLoadListener {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FeatureListModel> models;
    private ImageLoader imageLoader;
    private ArrayList<ImageView> pendingViews;

    public FeatureListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ExecutorImageLoader.getInstance();
        pendingViews = new ArrayList<ImageView>();
    }

    public void setModels(ArrayList<FeatureListModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        // With no list set, the list shows zero rows and getView is never called.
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
            convertView = inflater.inflate(R.layout.layout_feature_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.feature_title);
            holder.summaryView = (TextView) convertView.findViewById(R.id.feature_summary);
            holder.coverView = (ImageView) convertView.findViewById(R.id.feature_img);
            holder.numView = (TextView) convertView.findViewById(R.id.feature_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        clearHolder(holder);
        holder.titleView.setText(models.get(position).getTitle());
        holder.summaryView.setText(models.get(position).getSummary());
        loadCover(holder.coverView, models.get(position).getCoverUrl());
        // getNum is joined to the suffix by string concatenation, so a value of 12 displays as
        // 12期.
        holder.numView.setText(models.get(position).getNum() + "期");
        return convertView;
    }

    private void clearHolder(ViewHolder holder) {
        holder.titleView.setText(null);
        holder.summaryView.setText(null);
        // The placeholder shows until loadCover sets a bitmap. Here the view tag is left alone,
        // and removal from pendingViews happens in loadCover instead.
        holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_default));
        holder.numView.setText(null);
    }

    private void loadCover(ImageView imageView, String coverUrl) {
        // The reused view is removed first, so a bitmap that later arrives for the row's previous
        // URL finds no pending view. The view is added again below, under the new URL, if that
        // cover is still missing.
        pendingViews.remove(imageView);
        // coverUrl is passed to the loader exactly as the model returns it, with no null or empty
        // check at this point.
        Bitmap bitmap = imageLoader.getCachedBitmap(coverUrl);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        } else {
            bitmap = imageLoader.loadImageFromDisk(GlobalVar.bookCoverPath, coverUrl, this);
            if (null != bitmap) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The tag is the key that onImageLoaded compares with the URL it receives.
                imageView.setTag(coverUrl);
                pendingViews.add(imageView);
            }
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // Only the first pending view with an equal tag is updated and removed. Breaking right
        // after the removal keeps the loop from stepping on over the changed list.
        if (null != bitmap && null != pendingViews) {
            for (ImageView imageView : pendingViews) {
                if (imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                    pendingViews.remove(imageView);
                    break;
                }
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // No request from this adapter is ever reported as cancelled.
        return false;
    }

    class ViewHolder {
        TextView titleView;
        TextView summaryView;
        ImageView coverView;
        TextView numView;
    }
}
