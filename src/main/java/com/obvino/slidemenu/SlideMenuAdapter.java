/*
 * Feeds the bookshelf side-menu list. getView builds or reuses a row for each SlideMenuItem and
 * binds its title, icon, dot and coin label through the inner view holder, while onItemClick acts
 * on the item id by copying text to the clipboard or opening an activity. Icons missing from the
 * ImageLoader cache are tagged with their URL and queued in pendingCovers, and onImageLoaded sets
 * the queued view whose tag matches. The setters for items, coin count and drawables call
 * notifyDataSetChanged so rows rebind. onClick handles only the title of the one shared free-item
 * view.
 */
package com.obvino.slidemenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.appcenter.AppCenterActivity;
import com.obvino.adapter.BaseListAdapter;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader;
import com.obvino.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;

/**
 * 侧边栏适配器
 */
public class SlideMenuAdapter extends BaseListAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener, ImageLoader.ImageLoadListener {

    /**
     * Starts empty rather than null. setItems replaces it only with a non-empty list, so a null or
     * empty argument keeps the current rows.
     */
    private List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LayoutInflater inflater = null;
    /**
     * Shared loader: bind asks its cache first and falls back to an asynchronous load that reports
     * back through onImageLoaded.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    /**
     * Owning menu view; it is told to refreshItems after the items change or after the free item's
     * dot is dismissed.
     */
    private BaseBookShelfSlideMenuView menuView;

    /**
     * Created lazily by the first enabled item in getView and then returned for every enabled row,
     * so all such rows share one view and one holder.
     */
    private BookShelfSlideMenuFreeGuLiItemView freeItemView = null;
    /**
     * Private preferences file "app_recommend"; onClick stores last_click_time here when the dot
     * is dismissed.
     */
    public SharedPreferences prefs = null;

    /**
     * Set by setDotDrawable and applied to each holder's dot image on every bind.
     */
    private Drawable dotDrawable;

    /**
     * Icon views waiting for a bitmap, each tagged with its URL. An entry leaves the list once
     * onImageLoaded matches it.
     */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();

    /**
     * Text shown before the "金币" suffix on the coin row; it stays "0" until setCoinCount is
     * called.
     */
    private String coinCount = "0";

    private ClipboardManager clipboard;

    /**
     * The context supplies the inflater, the clipboard service and the preferences, so it must be
     * able to resolve those system services.
     */
    public SlideMenuAdapter(Context context, BaseBookShelfSlideMenuView menuView) {
        this.context = context;
        this.menuView = menuView;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.prefs = context.getSharedPreferences("app_recommend",
                Context.MODE_PRIVATE);

        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setItems(List<SlideMenuItem> items) {

        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
            // The menu view is refreshed after the adapter is notified, so it sees the new list.
            menuView.refreshItems();
        }
    }

    public void setCoinCount(String coinCount) {
        this.coinCount = coinCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so rows have to be looked
     * up in items by position, as onItemClick does.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Takes one of three paths. Enabled items reuse the shared freeItemView, items with a stored
     * holder reuse that holder's view, and the rest inflate a new row whose holder is kept on the
     * item so later calls skip inflation. convertView is never used, and every path reapplies the
     * skin background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SlideMenuItem item = items.get(position);
        if (item.isEnabled()) {

            if (freeItemView == null) {
                freeItemView = new BookShelfSlideMenuFreeGuLiItemView(context, this);
                // Only the title gets a click listener here, and it routes to this adapter's
                // onClick.
                freeItemView.getTitleView().setOnClickListener(this);
            }

            SlideMenuViewHolder holder = null;
            View view = freeItemView;
            // The tag is empty only before the first bind, so the holder is made once and reused
            // afterwards.
            if (freeItemView.getTag() == null) {
                holder = new SlideMenuViewHolder(view);
                freeItemView.setTag(holder);
            } else {
                holder = (SlideMenuViewHolder) freeItemView.getTag();
            }
            holder.bind(item);
            view.setBackgroundDrawable(SkinResourceLoader.getShelfMenuItemBackground(context));
            return view;
        } else if (item.getHolder() != null) {
            View view = item.getHolder().getItemView();
            item.getHolder().bind(item);
            view.setBackgroundDrawable(SkinResourceLoader.getShelfMenuItemBackground(context));
            return view;
        } else {
            // Inflated without a parent. The holder is stored both as the view tag and on the
            // item, which ties this view to that item from then on.
            View view = inflater.inflate(R.layout.mb_bookshelf_slidemenu_item,null);
            SlideMenuViewHolder holder = new SlideMenuViewHolder(view);
            view.setTag(holder);
            item.setHolder(holder);

            holder.bind(item);
            view.setBackgroundDrawable(SkinResourceLoader.getShelfMenuItemBackground(context));
            return view;
        }

    }

    /**
     * Holds one row's child views and the item it last bound. As an inner class it reads the
     * adapter's dotDrawable, coinCount, imageLoader and pendingCovers.
     */
    class SlideMenuViewHolder {

        private View view;
        private ImageView pointView;
        private ImageView iconView;
        private TextView titleView;
        private TextView integralView;
        private SlideMenuItem item;

        public SlideMenuViewHolder(View view) {
            this.view = view;
            pointView = (ImageView) view.findViewById(R.id.slidmenu_item_point);
            iconView = (ImageView) view.findViewById(R.id.slidmenu_item_icon);
            titleView = (TextView) view.findViewById(R.id.slidmenu_item_title);
            integralView = (TextView) view.findViewById(R.id.tv_integral);
        }

        public View getItemView() {
            return view;
        }

        /**
         * INVISIBLE keeps the dot's space, so titles stay aligned. The state is also recorded on
         * the item, so item must already be set; bind assigns it before calling this.
         */
        public void setPointVisible(boolean isShow) {
            if (isShow) {
                pointView.setVisibility(View.VISIBLE);
            } else {
                pointView.setVisibility(View.INVISIBLE);
            }
            item.setDotShown(isShow);
        }

        /**
         * Binds in this order: dot drawable, then item, dot visibility, title, icon and coin
         * label. A non-empty icon URL takes precedence over a resource id, and with neither the
         * icon view keeps whatever it showed before.
         */
        public void bind(SlideMenuItem item) {
            pointView.setImageDrawable(dotDrawable);
            this.item = item;
            // hasPoint returns false, so each bind hides the dot.
            setPointVisible(hasPoint());
            setTitle(this.item.getTitle());

            if (this.item.getIconUrl() != null && !this.item.getIconUrl().equals("")) {
                Bitmap bitmap = imageLoader.getCachedBitmap(this.item.getIconUrl());
                if (bitmap != null) {
                    AnimationUtil.showBitmap(iconView, bitmap);
                } else {
                    // The tag holds the URL so onImageLoaded can find this view when the bitmap
                    // arrives.
                    iconView.setTag(this.item.getIconUrl());
                    pendingCovers.add(iconView);
                    // Loads into GlobalVar.bookCoverPath with this adapter as the listener, which
                    // later receives onImageLoaded.
                    imageLoader.loadImage(GlobalVar.bookCoverPath, this.item.getIconUrl(), SlideMenuAdapter.this);
                }
            } else if (item.getIconResId() != 0) {
                AnimationUtil.setImageDrawableAnimated(iconView, context.getResources().getDrawable(item.getIconResId()));
            }

            // Only the item with id "1000005" shows the coin label. For example, coinCount "30"
            // gives "30金币", while every other row hides the label with GONE so it takes no space.
            if(this.item.getItemId().equals(String.valueOf(1000005))){
                integralView.setVisibility(View.VISIBLE);
                integralView.setText(coinCount + "金币");
            }else {
                integralView.setVisibility(View.GONE);
            }
        }

        /**
         * A null title leaves the previous text in place.
         */
        public void setTitle(String title) {
            if (title != null) {
                titleView.setText(title);
            }
        }

        private boolean hasPoint() {
            return false;

        }
    }

    /**
     * Dispatches on the item id string. 1000001 and 1000002 copy fixed text to the clipboard and
     * show a toast, 1000003 opens feedback, 1000004 opens login, and 1000005 and any other id do
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String itemId = items.get(position).getItemId();
        if(String.valueOf(1000001).equals(itemId)){//QQ
            ClipData clip = ClipData.newPlainText("reader qq", "123456789");
            clipboard.setPrimaryClip(clip);
            ToastUtils.showShortToast(context, "复制成功");
        }else if(String.valueOf(1000002).equals(itemId)){//wechat
            ClipData clip = ClipData.newPlainText("reader wechat", "示例公众号");
            clipboard.setPrimaryClip(clip);
            ToastUtils.showShortToast(context, "复制成功");
        }else if(String.valueOf(1000003).equals(itemId)){//feedback
            Intent intent = new Intent(context,FeedBackActivity.class);
            context.startActivity(intent);
        }else if(String.valueOf(1000004).equals(itemId)){//登录并同步
            Intent intent = new Intent(context,UserLoginActivity.class);
            context.startActivity(intent);
        }else if(String.valueOf(1000005).equals(itemId)){//领取gu币
        }
    }

    /**
     * Takes the first queued view whose tag matches the given tag, shows the bitmap and removes
     * only that view. Other views waiting on the same URL stay queued.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {

        ImageView imageView = null;
        for (int i = 0; i < pendingCovers.size(); i++) {
            if (pendingCovers.get(i) != null && pendingCovers.get(i).getTag() == tag) {
                imageView = pendingCovers.get(i);
                break;
            }
        }

        if (imageView != null) {
            AnimationUtil.showBitmap(imageView, bitmap);
            pendingCovers.remove(imageView);
        }
    }

    /**
     * Always false, so loads are never abandoned on this listener's behalf.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Acts only on the free item's title. If its dot is showing, it saves the click time, hides
     * the dot on both the view and the holder, and refreshes the menu. In every case it then opens
     * the app center with funid 4495.
     */
    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        if (freeItemView.getTitleView() != null && v == freeItemView.getTitleView()) {

            if (freeItemView.getPoint() != null && freeItemView.getPoint().getVisibility() == View.VISIBLE) {
                // commit writes synchronously before the dot is hidden.
                prefs.edit().putLong("last_click_time",new Date().getTime()).commit();
                freeItemView.getPoint().setVisibility(View.INVISIBLE);
                ((SlideMenuViewHolder)freeItemView.getTag()).setPointVisible(false);
                menuView.refreshItems();
            }

            Intent intent = new Intent(context, AppCenterActivity.class);
            intent.putExtra("appCenter_funid", 4495);
            context.startActivity(intent);
        }
    }


    /**
     * Applied at once to freeItemView if it exists; other rows pick it up in bind after
     * notifyDataSetChanged.
     */
    public void setDotDrawable(Drawable drawable) {
        dotDrawable = drawable;
        if (freeItemView != null) {
            freeItemView.setDrawableDot(drawable);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the free item view takes a divider drawable here; the other rows are just rebound.
     */
    public void setDividerDrawable(Drawable drawable) {
        if (freeItemView != null) {
            freeItemView.setDividerDrawable(drawable);
        }
        notifyDataSetChanged();
    }


}
