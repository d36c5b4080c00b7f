/*
 * Shows recommended comics with cover, name and latest chapter. Covers use the same approach as
 * ComicCategoryAdapter, with two differences. loadCover first removes the view from pendingCovers
 * and then re-adds it on a cache miss. A failed download returns at once and leaves its views
 * waiting until they are bound again. pendingCovers is shared between getView and the
 * onImageLoaded callback, and a view's tag holds the URL it is waiting for.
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

public class RecommendAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener{
    private ArrayList<RecommendComic> items;
    private ImageLoader imageLoader;
    /**
     * Created at declaration, so it is never null.
     */
    private ArrayList<ImageView> pendingCovers=new ArrayList<ImageView>();
    private Context context;
    private LayoutInflater inflater;

    public RecommendAdapter(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.imageLoader = ExecutorImageLoader.getInstance();
    }

    public void setItems(ArrayList<RecommendComic> items){
        this.items=items;
    }

    public void loadCover(ImageView imageView, String imgUrl) {
        if (imageView != null && !TextUtils.isEmpty(imgUrl)) {
            // Removing first keeps each view in the list at most once. It also drops an earlier
            // wait when the new cover is found in the cache.
            this.pendingCovers.remove(imageView);
            Bitmap bitmap = imageLoader.getCachedBitmap(imgUrl);
            if (bitmap != null)
                AnimationUtil.showBitmap(imageView, bitmap);
            else {
                // The tag is overwritten with the new URL, so a download started for the row's
                // previous item no longer matches this view.
                imageView.setTag(imgUrl);
                this.pendingCovers.add(imageView);
                imageLoader.loadImage(GlobalVar.bookCoverPath, imgUrl, this);
            }
        }
    }

    /**
     * A null or empty value leaves the view's existing text in place, which in a recycled row is
     * the previous item's text.
     */
    public void setTextIfPresent(TextView tv,String text){
        if(tv!=null&&!TextUtils.isEmpty(text)){
            tv.setText(text);
        }
    }

    @Override
    public int getCount() {
        return items!=null? items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items!=null? items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (null == convertView) {
            holder=new ViewHolder();
            view = inflater.inflate(R.layout.layout_comic_recommend, null);
            holder.cover = (ImageView) view.findViewById(R.id.comic_cover);
            holder.name=(TextView)view.findViewById(R.id.comic_name);
            holder.lattestChapter=(TextView)view.findViewById(R.id.comic_lattest_chapter);
            view.setTag(holder);
        }else{
            view=convertView;
            holder = (ViewHolder) view.getTag();
        }
        loadCover(holder.cover,items.get(position).getComicCover());
        setTextIfPresent(holder.name,items.get(position).getComicName());
        // String concatenation turns a null chapter into the text "null", so this text is never
        // empty and is always set.
        setTextIfPresent(holder.lattestChapter,"更新至"+items.get(position).getLattestChapter()+"话");

        return view;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // A failed download returns without touching pendingCovers. Views waiting on that URL stay
        // there until loadCover binds them again.
        if (bitmap == null)
            return;
        if(pendingCovers!=null){
            // Only the first view with a matching tag is drawn. Returning straight after the
            // removal stops the for-each loop from going on over the changed list.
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
        TextView lattestChapter;
    }

}
