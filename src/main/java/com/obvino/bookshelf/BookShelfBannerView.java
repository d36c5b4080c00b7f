/*
 * Shows the bookshelf banner. Once init has created an AdManager, setBannerData asks it for an ad,
 * unless the user is a VIP, in which case it posts a false AdEvent at once. The ad outcome comes
 * back through the int onResult and is turned into an AdEvent on the EventBus. Recommendation data
 * arrives through the ResultCallback onResult; it is cached in SharedPreferences, copied into
 * recInfos and handed to the banner widget, whose item taps open RechargeActivity with the item's
 * link. The dataLoaded flag, set only on that path, keeps later setBannerData calls from reloading
 * unless forced.
 */
package com.obvino.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvino.BaseActivity;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.fragment.BookShelfFragment;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recharge.RechargeActivity;
import com.obvino.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ads.widget.ClickAdHandler;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ads.AdCallback;
import jb.activity.mbook.ads.AdManager;
import jb.activity.mbook.bean.rxbus.AdEvent;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.widget.ObviNoBanner;
import jb.activity.mbook.utils.log.Logger;

/**
 * Bookshelf banner strip. It requests an ad through AdManager, receives recommendation banners
 * through ResultCallback, and reports the ad outcome as an AdEvent on EventBus.
 */
public class BookShelfBannerView extends LinearLayout implements ResultCallback, AdCallback {
    private BaseActivity activity = null;
    private Context context = null;

    private SharedPreferences prefs = null;

    private ViewGroup bannerContainer;
    private ClickAdHandler adHelper;
    private String spKey = "sp_bookshelfbannerdata";
    private String bannerKey = "banner";
    private ObviNoBanner banner;

    private ImageLoader netManager = ImageLoader.getInstance();

    private BookShelfFragment fragment;
    private boolean dataLoaded = false;
    private AdManager bannerPresenter;
    private List<RecInfo> recInfos = new ArrayList<>();

    /**
     * The context must be an Activity, since ClickAdHandler receives it cast to one.
     */
    public BookShelfBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prefs = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);

        inflate(getContext(), R.layout.mb_book_shelf_banner_layout, this);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        adHelper = new ClickAdHandler((Activity) context, bannerContainer);
        banner = (ObviNoBanner) findViewById(R.id.gg_banner);
    }

    public BookShelfBannerView(Context context) {
        this(context, null);
    }

    /**
     * Must run before setBannerData, which calls the AdManager created here.
     */
    public void init(BookFragmentActivity activity, BookShelfFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        bannerPresenter = new AdManager(this.activity, bannerContainer);
        bannerPresenter.setCallback(this);
    }

    public void setBannerData(boolean focusRefresh) {
        // Skips the request once recommendation data has loaded, unless focusRefresh forces it.
        if (!dataLoaded || focusRefresh) {
            if (UserModel.isVipUser != 1) {
                // 加载广告数据
                bannerPresenter.loadAd(8122, false);
            } else {
                EventBus.getInstance().post(new AdEvent(false));
            }
        }
    }

    public void refreshBannerData(boolean focusRefresh) {
        setBannerData(focusRefresh);
    }

    /**
     * Does nothing while recInfos is empty, so the banner keeps whatever it showed before.
     */
    protected void showBanners() {
        if(recInfos != null && recInfos.size() > 0) {
            banner.setData(recInfos);
            banner.setListener(new ObviNoBanner.OnItemClickListener() {
                @Override
                public void onItemClick(int position, RecInfo recInfo) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    intent.putExtra("url", recInfo.getHrefValue());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onNoNetwork(ApiRequest api) {

    }

    @Override
    public void onResult(ApiRequest api, final BaseControl control) {
        // Only RecItem results are handled. The work runs on the UI thread because it touches
        // views.
        if (control instanceof RecItem) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataLoaded = true;
                    RecItem recItem = (RecItem) control;
                    // The raw response text is saved under the banner key with a synchronous
                    // commit before the list is rebuilt.
                    prefs.edit().putString(bannerKey, recItem.rawText).commit();
                    Logger.debug("setData>>>>" + recItem.rawText);
                    // Cleared and then refilled, so repeated results replace the shown items
                    // instead of appending to them.
                    recInfos.clear();
                    recInfos.addAll(recItem.getRecInfos());
                    showBanners();
                }

            });
        }
    }

    @Override
    public void onError(ApiRequest api) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onSuccess(ApiRequest api) {

    }

    /**
     * Ad callback: cmd 0 posts AdEvent(true), cmd -1 posts AdEvent(false), and any other cmd posts
     * nothing. url is not read.
     */
    @Override
    public void onResult(int cmd, String url) {
        if (cmd == 0) {
            EventBus.getInstance().post(new AdEvent(true));
        } else if (cmd == -1) {
            EventBus.getInstance().post(new AdEvent(false));
        }
    }
}
