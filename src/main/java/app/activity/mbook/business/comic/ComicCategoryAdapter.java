/*
 * Shows comic search results in rows with name, author, latest chapter and cover. Covers come from
 * the shared ExecutorImageLoader. loadCover draws a cached bitmap at once; otherwise it tags the
 * ImageView with the URL, adds the view to pendingCovers and starts a download with this adapter
 * as listener. onImageLoaded then matches waiting views by their tag. pendingCovers is shared by
 * getView and that callback, and a view's tag is what ties it to the download it is still waiting
 * for.
 */
package app.activity.mbook.business.comic;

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
import com.obvino.util.AnimationUtil;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class ComicCategoryAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener{
    private LayoutInflater inflater;
    private ArrayList<RecommendComic> items;
    private ImageLoader imageLoader;
    /**
     * Views whose cover download has been started but not yet drawn, each held once.
     */
    private ArrayList<ImageView> pendingCovers;

    public ComicCategoryAdapter(Context context){
        inflater = LayoutInflater.from(context);
        items=new ArrayList<RecommendComic>();
        pendingCovers =new ArrayList<ImageView>();
        this.imageLoader = ExecutorImageLoader.getInstance();
    }
    public void setItems(ArrayList<RecommendComic> items){
        this.items=items;
    }

    public void loadCover(ImageView imageView, String imgUrl) {
        if (imageView != null && !TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmap = this.imageLoader.getCachedBitmap(imgUrl);
            if (bitmap != null) {
                // The cached path leaves the tag unchanged, so the view is dropped from the
                // waiting list here; otherwise a later callback for its old URL could still match
                // it and draw the wrong cover.
                this.pendingCovers.remove(imageView);
                AnimationUtil.showBitmap(imageView, bitmap);
            } else {
                // A recycled view gets its tag overwritten, so a download started for the row it
                // held before no longer matches it.
                imageView.setTag(imgUrl);
                // The contains check keeps a view in the list only once when getView binds it
                // again before its download finishes.
                if (!this.pendingCovers.contains(imageView))
                    this.pendingCovers.add(imageView);
                // Passing this adapter as the listener routes the result to onImageLoaded.
                imageLoader.loadImage(GlobalVar.bookCoverPath, imgUrl, this);
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items!=null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            view= inflater.inflate(R.layout.mb_comic_category_result_item_layout, null);
            holder.cover=(ImageView)view.findViewById(R.id.comic_cover);
            holder.name=(TextView) view.findViewById(R.id.comic_name);

            holder.author=(TextView)view.findViewById(R.id.comic_author);
            holder.introduction=(TextView)view.findViewById(R.id.comic_introduction);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view=convertView;
        }

        holder.name.setText("书名 : "+items.get(position).getComicName());
        holder.author.setText("作者 :　" + items.get(position).getAuthor());
        holder.introduction.setText("更新至第"+items.get(position).getLattestChapter()+"话");
        // The cover is requested on every bind so a recycled row is tied to the new item's URL.
        loadCover(holder.cover, items.get(position).getComicCover());
        return view;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if(pendingCovers!=null){
            // A failed download shows nothing, and the views waiting on it leave pendingCovers.
            if (bitmap == null) {
                // Walking backwards keeps removal by index from skipping entries: with three views
                // where indices 0 and 1 match, removing index 1 and then index 0 leaves index 2
                // untouched.
                for (int i = pendingCovers.size() - 1; i >= 0; i--) {
                    // Every view in the list had its tag set in loadCover before it was added, so
                    // getTag is not null here.
                    if (pendingCovers.get(i).getTag().equals(url))
                        pendingCovers.remove(i);
                }
                return;
            }
            // Only the first view whose tag matches gets the bitmap. Returning right after the
            // removal ends the for-each loop before it would step over the changed list.
            for (ImageView image : pendingCovers) {
                if (image.getTag().equals(url)) {
                    AnimationUtil.showBitmap(image, bitmap);
                    pendingCovers.remove(image);
                    return;
                }
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // Always reports that this listener has not been cancelled.
        return false;
    }

    class ViewHolder{
        ImageView cover;
        TextView name;
        TextView author;
        TextView introduction;
    }
}
