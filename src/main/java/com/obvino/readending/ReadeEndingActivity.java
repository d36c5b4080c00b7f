/*
 * Shows the end-of-book screen and fills it with recommendation blocks fetched from the server.
 * onCreate picks one of two request paths from the intent: a numeric book id, or a file name with
 * a book type. Each result arrives through the ResultCallback methods, which post their UI work to
 * a Handler. onResult turns each RecItem of type 20009 into a view chosen by its style in
 * createRecommendView and appends it to contentLayout, or replaces everything with the finish
 * image for style 1. A static preload method issues the file-name request ahead of time when the
 * request is not already cached.
 */
package com.obvino.readending;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.free.BookFreeBookView;
import com.obvino.free.BookFreeLumpView;
import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.http.ResultCallback;
import com.obvino.util.ToastUtils;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.recom.BookRecomGuessLike;
import com.obvino.recom.BookRecomHroScoll;
import com.obvino.recom.BookRecomStart;
import com.obvino.recom.BookRecomTextLinkItem;
import com.obvino.recom.BookRecomYiDianItem;
import com.obvino.recom.BookRecomZaiKantem;
import com.obvino.special.BookSpecialBookView;
import com.obvino.view.LoadingView;
import com.obvino.view.TopView;

import java.net.URLEncoder;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class ReadeEndingActivity extends BaseActivity implements ResultCallback {
    /**
     * Intent keys: a true boolean under bookTypeExtra selects the book-id path, otherwise the bktp
     * and flname string extras are read.
     */
    public static String bookTypeExtra = "booktype";
    public static String bookIdExtra = "bookid";
    private ReadeEndingActivity activity = this;
    private Handler handler = new Handler();

    private int bookId = -1;
    private TopView topView;
    private LoadingView loadingView;
    private LinearLayout contentLayout;
    private ImageView finishImage;

    /**
     * Static, so every instance of the activity shares it, and loadBookEnding reuses this same
     * object on each call instead of creating a new one.
     */
    private static ApiRequest bookRequest = new ApiRequest(
            55049);

    /**
     * Replaced by a fresh request on every file-name load and every preload, so it always holds
     * only the latest parameters.
     */
    private static ApiRequest fileNameRequest = new ApiRequest(
            55049);
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_read_ending_layout);
        topView = (TopView) findViewById(R.id.topview);

        TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.readending_title);
        topView.setBaseActivity(activity);

        finishImage = (ImageView) this.findViewById(R.id.finishreading_iv_title);
        loadingView = (LoadingView) findViewById(R.id.loading);
        contentLayout = (LinearLayout) this.findViewById(R.id.lay);

        // A null or empty id loads nothing; a non-numeric id throws NumberFormatException from
        // Integer.valueOf.
        if (getIntent().getBooleanExtra(bookTypeExtra, false)) {
            String id = getIntent().getStringExtra(bookIdExtra);
            if (id != null && !id.equals("")) {
                bookId = Integer.valueOf(id);
                loadBookEnding(bookId);
            }
        } else {
            String booktp = getIntent().getStringExtra("bktp");
            String filename = getIntent().getStringExtra("flname");
            // Missing extras become empty strings, so the file-name request is always sent.
            if (filename == null) {
                filename = "";
            }
            if (booktp == null) {
                booktp = "";
            }
            loadByFileName(filename, booktp);
        }
        restartIfSessionInvalid();
        onSkinUpdated();


        // Created once and handed to OverlayUtils here and again on each night-mode change.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);

    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(activity), SkinResourceLoader.getSearchDrawable(activity));

        ((ImageView) findViewById(R.id.finishreading_iv_title)).setImageDrawable(SkinResourceLoader.getFinishReadBackground(activity));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    /**
     * Unlike the file-name path, this one shows the loading view before executing.
     */
    private void loadBookEnding(int bookid) {
        bookRequest.addParam("bookid", bookid);
        bookRequest.setUseCache(true);
        bookRequest.setCallback(this);
        loadingView.setVisibility(View.VISIBLE);
        RequestExecutor.getInstance().execute(bookRequest);

    }

    private void loadByFileName(String filename, String booktp) {
        fileNameRequest = new ApiRequest(55049);
        fileNameRequest.addParam("bktp", booktp);
        fileNameRequest.addParam("flname", filename);
        fileNameRequest.setUseCache(true);
        fileNameRequest.setCallback(this);
        RequestExecutor.getInstance().execute(fileNameRequest);
    }

    //预加载书籍完本推荐
    public static void loadByTypeAndName(String flname, int tp) {
        fileNameRequest = new ApiRequest(55049);
        fileNameRequest.addParam("bktp", tp);
        fileNameRequest.addParam("flname", URLEncoder.encode(flname));
        fileNameRequest.setUseCache(true);
        boolean interceptable = fileNameRequest.isCached();
        if (!interceptable) {
            RequestExecutor.getInstance().execute(fileNameRequest);
        }
    }


    @Override
    public void onNoNetwork(ApiRequest request) {
        // Posts to the Handler created with the activity, so the toast runs on that thread
        // whatever thread delivered the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(activity, getString(R.string.readeendingactivity_1));
            }
        });

    }

    @Override
    public void onSuccess(ApiRequest request) {
        // A successful request shows the same toast as onNoNetwork.
        onNoNetwork(request);
    }

    @Override
    public void onResult(final ApiRequest request, final BaseControl control) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Only type 20009 is handled, and it is cast to RecItem.
                if (control != null && control.getType() == 20009) {
                    View view;
                    int style = ((RecItem) control).getStyle();
                    // Style 1 clears every block added so far and leaves only the finish image;
                    // any other style appends one more block in arrival order.
                    if (1 == style) {
                        contentLayout.removeAllViews();
                        contentLayout.addView(finishImage);
                    } else {
                        view = createRecommendView((RecItem) control);
                        // createRecommendView returns null for unknown styles, so those results
                        // add nothing.
                        if (view != null) {
                            contentLayout.addView(view);
                        }
                    }
                }

            }

        });
    }

    protected View createRecommendView(RecItem sp) {
        // Maps each style to its own recommendation view and hands it the RecItem through setData;
        // unlisted styles fall through to null.
        switch (sp.getStyle()) {
            case 4: {
                BookRecomYiDianItem yiDianItem = new BookRecomYiDianItem(this, null);
                yiDianItem.setData(sp);
                return yiDianItem;
            }
            case 5: {
                // Style 5 depends on the product type: a horizontal scroller when it equals "go",
                // the guess-you-like block otherwise.
                if (GlobalVar.getProductType().equals("go")) {
                    BookRecomHroScoll hroScoll = new BookRecomHroScoll(this, null);
                    hroScoll.setData(sp);
                    return hroScoll;
                } else {
                    BookRecomGuessLike guessLike = new BookRecomGuessLike(this, null);
                    guessLike.setData(sp);
                    return guessLike;
                }
            }
            case 6: {
                BookRecomZaiKantem zaiKantem = new BookRecomZaiKantem(this, null);
                zaiKantem.setData(sp);
                return zaiKantem;
            }
            case 7: {
                BookRecomTextLinkItem linkItem = new BookRecomTextLinkItem(this, null);
                linkItem.setData(sp);
                return linkItem;
            }
            case 8: {
                BookRecomStart start = new BookRecomStart(this, null);
                start.setData(sp);
                return start;
            }
            case 11: {
                BookFreeLumpView bookFreeLumpView = new BookFreeLumpView(this, null);
                bookFreeLumpView.setData(sp);
                return bookFreeLumpView;
            }
            case 12: {
                BookFreeBookView bookFreeBookView = new BookFreeBookView(this, null);
                bookFreeBookView.setData(sp);
                return bookFreeBookView;
            }
            case 13: {
                BookSpecialBookView bookSpecialBookView = new BookSpecialBookView(this, null);
                bookSpecialBookView.setData(sp);
                // Each special-book block gets the next pace value, so successive ones receive 2,
                // 3, 4 and so on.
                bookSpecialBookView.setPace(nextPace());
                return bookSpecialBookView;
            }
        }

        return null;
    }

    /**
     * Starts at 1 and is pre-incremented, so the first call to nextPace returns 2; it is kept per
     * activity instance.
     */
    int pace = 1;

    public int nextPace() {
        return ++pace;
    }

    @Override
    public void onError(ApiRequest request) {
        // Hides the loading spinner on error; the onResult path never hides it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public int getPageType() {
        return 55049;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
