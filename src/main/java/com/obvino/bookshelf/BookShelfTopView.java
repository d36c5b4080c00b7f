/*
 * Top bar of the bookshelf, with a normal set of buttons (slide menu, settings, sign-in, VIP
 * entry) and a batch bar that is made visible during multi-select. The batchMode flag, set by
 * enterBatchMode and exitBatchMode, decides which buttons onClick answers. Choices go out through
 * BookShelfTopViewListener or start activities directly. The settings button opens a popup menu
 * that showMenu builds lazily and reuses; its entries report back to the same onClick. Every
 * constructor runs initView, which wires the clicks, requests a slide-menu message refresh by
 * broadcast and sets the VIP entry's visibility.
 */
package com.obvino.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.fragment.BookShelfFragment;
import com.obvino.fragment.ShelfMarker;
import com.obvino.recharge.RechargeActivity;
import com.obvino.util.AnimationUtil;
import com.obvino.util.DensityUtil;
import com.obvino.view.CloudSynchronyLoading;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.business.bookimport.BookImportActivity;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.ui.guide.VipGuideActivity;

public class BookShelfTopView extends FrameLayout implements View.OnClickListener {
    private Context context;

    private TextView title;

    private View settingButton;

    private View anchorView = null;

    private BookShelfTopViewListener listener = null;

    private TopView batchTopView;

    /**
     * Selects which buttons onClick answers: the normal bar's only while false, the batch bar's
     * only while true.
     */
    private boolean batchMode = false;
    private FrameLayout leftCustomView;

    private ImageView dotView;

    private CloudSynchronyLoading syncLoading;

    private View menuView;
    /**
     * Created on the first showMenu and reused after that. Taps on its entries dismiss it.
     */
    private PopupWindow menuPopup;
    /**
     * The multi-manage entry's colours from the layout, kept so they can be restored after greying
     * the entry out.
     */
    private ColorStateList multiTextColors;

    //menu contentview 状态参数
    int offsetY;
    int offsetX;
    /**
     * Stays 0 until the first showMenu, which uses that 0 as the signal to compute offsetX,
     * offsetY and this width.
     */
    private int menuWidth;

    private BookShelfFragment bookshelf;

    public BookShelfTopView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void setBookshelf(BookShelfFragment bookshelf) {
        this.bookshelf = bookshelf;
    }

    public BookShelfTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BookShelfTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public interface BookShelfTopViewListener {
        void onSlideMenuClick();

        void onMultiManageClick();

        void onBatchBackClick();

        void onBatchSelectClick();
    }

    private ImageView menuButton = null;

    protected void initView() {
        inflate(getContext(), R.layout.mb_book_shelf_topview, this);
        title = (TextView) findViewById(R.id.center_title);
        menuButton = (ImageView) findViewById(R.id.bs_buttom_slidemenu);
        menuButton.setOnClickListener(this);
        settingButton = findViewById(R.id.fl_shelf_setting);
        settingButton.setOnClickListener(this);
        findViewById(R.id.iv_shelf_sign).setOnClickListener(this);
        syncLoading = (CloudSynchronyLoading) this.findViewById(R.id.synchronous_loading);
        dotView = (ImageView) findViewById(R.id.slidemenu_newMsg);

        batchTopView = (TopView) findViewById(R.id.batchTopView);
        batchTopView.getBackView().setOnClickListener(this);
        batchTopView.getBatchSelect().setOnClickListener(this);
        batchTopView.setBacktTitle(R.string.mb_book_shelf_topview_1);
        batchTopView.setSelcetorVisibility(GONE);
        batchTopView.setSearchVisibility(GONE);
        batchTopView.setBatchselectVisibility(VISIBLE);

        leftCustomView = (FrameLayout) findViewById(R.id.fl_left_custom);
        leftCustomView.setOnClickListener(this);

        sendMenuRefreshBroadcast();

        // The VIP entry shows only for a non-VIP user for whom GlobalVar.isUserBuy is true.
        // updateLeftCustomVisibility applies the same rule later.
        boolean isBuy = GlobalVar.isUserBuy();
        if (UserModel.isVipUser == 1 || !isBuy) {
            leftCustomView.setVisibility(View.GONE);
        } else {
            leftCustomView.setVisibility(View.VISIBLE);
        }
    }

    public void updateLeftCustomVisibility() {
        boolean isBuy = GlobalVar.isUserBuy();
        if (UserModel.isVipUser == 1 || !isBuy) {
            leftCustomView.setVisibility(View.GONE);
        } else {
            leftCustomView.setVisibility(View.VISIBLE);
        }
    }

    public void setBatchTopBackgroud(Drawable drawable) {
        batchTopView.setBackgroundDrawable(drawable);
    }

    /**
     * Sets the VIP entry's visibility directly, bypassing the VIP and purchase rule.
     */
    public void setVisVip(boolean vis) {
        leftCustomView.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置消息变化点的状态
     */
    public void setDotDrawable(Drawable drawable) {
        dotView.setImageDrawable(drawable);
    }

    public void sendMenuRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_slidemeu_msg_change_reget");
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public void refresh() {
    }

    /**
     * The menu entries handled below exist only after showMenu has inflated them, so menuPopup is
     * set whenever one of them is tapped.
     */
    public void onClick(View view) {
        if (view == menuButton && !batchMode) {
            if (listener != null) {
                listener.onSlideMenuClick();
            }
        } else if (view == settingButton && !batchMode) {
            showMenu();
        } else if (view == batchTopView.getBackView() && batchMode) {
            if (listener != null) {
                listener.onBatchBackClick();
            }
        } else if (view == batchTopView.getBatchSelect() && batchMode) {
            if (listener != null) {
                listener.onBatchSelectClick();
            }
        } else if (view.getId() == R.id.tv_multi_manage) {
            menuPopup.dismiss();
            if (listener != null) {
                listener.onMultiManageClick();
            }
        } else if (view.getId() == R.id.tv_sync_book) {
            menuPopup.dismiss();

            // The hosting context must be a BookFragmentActivity for this cast and the sync to
            // work.
            BookShelfSync.getInstance().startSync((BookFragmentActivity) getContext(), true);
        } else if (view.getId() == R.id.tv_import_book) {
            menuPopup.dismiss();
            context.startActivity(new Intent(context, BookImportActivity.class));
        } else if (view.getId() == R.id.iv_shelf_sign) {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("url", Api.signInWelfareUrl);
            context.startActivity(intent);
        } else if (view.getId() == R.id.fl_left_custom) {
            VipGuideActivity.start(context, 101);
        }

    }

    public void showMenu() {
        // Measured on the first call only. For example, if dpToPx(150f) gives 450 on a
        // 1080-pixel-wide screen, offsetX is 630; later layout changes do not move the menu.
        if (menuWidth == 0) {
            int[] location = new int[2];
            settingButton.getLocationInWindow(location);
            // Places the menu 10dp below the settings button's bottom edge, in window coordinates.
            offsetY = location[1] + settingButton.getHeight() + DensityUtil.dpToPx(context, 10f);
            offsetX = (int) DensityUtil.screenWidth - DensityUtil.dpToPx(context, 150f);
            menuWidth = DensityUtil.dpToPx(context, 140f);

        }
        if (menuView == null) {
            menuView = LayoutInflater.from(context).inflate(R.layout.layout_shelf_menu_setting, null);
            View syncTv = menuView.findViewById(R.id.tv_sync_book);
            multiTextColors = ((TextView) menuView.findViewById(R.id.tv_multi_manage)).getTextColors();
            syncTv.setOnClickListener(this);
            menuView.findViewById(R.id.tv_import_book).setOnClickListener(this);
        }
        TextView multiTv = (TextView) menuView.findViewById(R.id.tv_multi_manage);
        // The multi-manage state reflects the shelf count at each showMenu. setBookshelf must be
        // called before this runs.
        if (bookshelf.getShelfItemCount() == 0) {
            // An empty shelf greys the entry and makes it unclickable. The else branch sets the
            // listener again, which makes the entry clickable once more.
            multiTv.setTextColor(0x55303030);
            multiTv.setClickable(false);
        } else {
            multiTv.setTextColor(multiTextColors);
            multiTv.setOnClickListener(this);
        }

        // Created once and reused. A transparent background plus focus lets the popup take touches
        // and key input while shown.
        if (menuPopup == null) {
            menuPopup = new PopupWindow(this);
            menuPopup.setWidth(menuWidth);
            menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
            menuPopup.setContentView(menuView);
            menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            menuPopup.setOutsideTouchable(false);
            menuPopup.setFocusable(true);
        }
        // Positioned by absolute window offsets with no gravity, so offsetX and offsetY mark the
        // popup's top-left corner.
        menuPopup.showAtLocation(settingButton, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    /**
     * Makes the batch bar visible before animating it in. From then on, onClick answers only its
     * back and select buttons.
     */
    public void enterBatchMode() {
        batchMode = true;
        batchTopView.setVisibility(VISIBLE);
        AnimationUtil.animateIn(batchTopView);
    }

    /**
     * Clears batchMode first, so the normal bar's buttons respond again straight away.
     */
    public void exitBatchMode() {
        batchMode = false;
        AnimationUtil.animateOut(batchTopView);
        batchTopView.setVisibility(GONE);
    }

    public void setBookShelfTopViewListenser(BookShelfTopViewListener listener) {
        this.listener = listener;
    }

    public void setMsgDotNew(boolean visible) {
        if (dotView != null) dotView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the message dot while the server reports unread messages for the user.
     */
    public void refreshMsgDot() {
        setMsgDotNew(GlobalVar.selfMsgCount > 0);
    }

    /**
     * 切换书架type的回调接口
     */
    public void setBookShelfSlideTypeChangeCallback(ShelfMarker shelfMarker) {
    }

    public void setAllSelect(Drawable background) {
        batchTopView.getBatchSelectView().setImageDrawable(background);
    }

    /**
     * Returns early when the loader is missing or already in the requested state, so the animation
     * is not replayed.
     */
    public void setSyncVisibility(int visibility) {
        if (syncLoading == null || syncLoading.getVisibility() == visibility)
            return;

        syncLoading.setVisibilityWithAnimation(visibility);
    }
}
