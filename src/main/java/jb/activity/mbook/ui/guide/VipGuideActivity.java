/*
 * Shows a VIP subscription screen with a looping image banner, a text block whose terms and
 * privacy phrases open web pages, and two buy buttons for a yearly and a monthly subscription. The
 * banner has five pages whose first and last repeat real images, so when the pager goes idle on
 * either end it jumps without animation to the matching real page. A three-second timer advances
 * the banner, is disposed whenever the pager leaves the idle state and is restarted when it
 * returns to idle. A buy click calls querySubscription, which looks up the SKU's details, stores
 * its price and calls purchase; purchase's callbacks report statistics and, on success, mark the
 * user as VIP and close the screen. onActivityResult hands activity results to
 * GomoPayApi.payResultHandler.
 */
package jb.activity.mbook.ui.guide;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.protocol.WebUrls;
import com.cs.statistic.StatisticsManager;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.Inventory;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.googlepay.core.Purchase;
import com.tortetix.gomopay.googlepay.core.SkuDetails;
import com.analytics.agent.AnalyticsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ads.SeqStatReporter;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.ui.widget.FixedSpeedScroller;
import jb.activity.mbook.ui.widget.SmoothIndicator;
import jb.activity.mbook.utils.DisplayUtils;
import jb.activity.mbook.utils.log.Logger;

/**
 * Registered as the click listener for the close icon and both buy views in onCreate.
 */
public class VipGuideActivity extends BaseActivity implements View.OnClickListener {
    ViewPager bannerPager;
    SmoothIndicator indicator;
    List<View> pages = new ArrayList<>();
    GuidePagerAdapter adapter;
    /**
     * Mirrors the pager's selected position, set in onPageSelected and read by the auto-scroll
     * tick.
     */
    int currentPage;
    /**
     * Total banner pages including the two repeated ends, five in both branches of loadBanners.
     */
    int pageCount;
    /**
     * Null until the first startAutoScroll; disposed while the pager is dragged or settling and
     * again in onDestroy.
     */
    Disposable autoScrollTask;
    RelativeLayout imageContainer;
    TextView rightText, feeYearText;
    private int fromSource;
    /**
     * Read once in onCreate; it only decides whether a loading message is shown, since both buy
     * paths query the store either way.
     */
    private boolean payReady;
    private final String skuYear = "vip_month_12";

    View closeButton;
    /**
     * Set from the SKU's store price just before purchase and passed into every purchase report.
     */
    private String price;

    /**
     * The source code travels as the "from" extra; onCreate falls back to 102 when it is absent.
     */
    public static void start(Context context, int from) {
        Intent starter = new Intent();
        starter.putExtra("from", from);
        starter.setClass(context, VipGuideActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide_vip);
        bannerPager = findViewById(R.id.vp_vip_guide);
        indicator = findViewById(R.id.smooth_indicator);
        imageContainer = findViewById(R.id.rl_img_content);

        rightText = findViewById(R.id.tv_right_content);
        feeYearText = findViewById(R.id.tv_fee_year);

        // The inner cast truncates the screen width before scaling, e.g. width 1080 gives 1080 ×
        // 0.90833336 ≈ 981.00000, so the container becomes 981 px high.
        int h = (int) ((int) DisplayUtils.getScreenWidth(this) * 0.90833336F);
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        if (params != null) {
            params.height = h;
            imageContainer.setLayoutParams(params);
        }
        fromSource = getIntent().getIntExtra("from", 102);
        SeqStatReporter.reportEntrance(this, fromSource);

        List<Integer> resIds = new ArrayList<>();
        // Must run after rightText and feeYearText are found, because it sets their text, and
        // before styleLinks, which reads rightText's text back.
        loadBanners(resIds);

        for (int id : resIds) {
            View imageView = new ImageView(this);
            ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ImageView) imageView).setImageResource(id);
            pages.add(imageView);
        }
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // Positions 1 and 4 show the same image, as do 0 and 3, so each pair maps to one
                // of the three dots and position 2 takes the middle dot.
                if (i == 1 || i == 4) {
                    indicator.setCurrentIndex(0);
                } else if (i == 0 || i == 3) {
                    indicator.setCurrentIndex(2);
                } else {
                    indicator.setCurrentIndex(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    // the first and last pages are copies, jump to the real page for endless looping
                    if (currentPage == 4) {
                        bannerPager.setCurrentItem(1, false);
                    } else if (currentPage == 0) {
                        bannerPager.setCurrentItem(3, false);
                    }
                    // Restarts the timer only when none is running, so repeated idle events never
                    // stack two intervals.
                    if (autoScrollTask == null || autoScrollTask.isDisposed()) {
                        startAutoScroll();
                    }
                } else {
                    // The auto-scroll's own animated setCurrentItem also leaves the idle state, so
                    // every automatic step disposes the timer and the following idle starts a new
                    // one, making the next step come three seconds after the animation settles.
                    if (autoScrollTask != null && !autoScrollTask.isDisposed()) {
                        autoScrollTask.dispose();
                    }
                }
            }
        });
        // Five pages minus the two repeated ends gives three dots.
        indicator.setup(resIds.size() - 2, 1);
        pageCount = resIds.size();
        adapter = new GuidePagerAdapter(pages);
        bannerPager.setAdapter(adapter);
        // Position 1 is the first real image; position 0 is only a repeat used for wrapping
        // backwards.
        bannerPager.setCurrentItem(1);

        closeButton = findViewById(R.id.iv_vip_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.ll_vip_buy_trial).setOnClickListener(this);
        findViewById(R.id.fl_vip_buy_trial_year).setOnClickListener(this);
        // Done before startAutoScroll so every automatic step already uses the 450 ms scroller.
        replaceScroller();
        startAutoScroll();
        payReady = GomoPayApi.isGooglePaySetup();
        Log.e("adsManager", "flag:" + payReady);
        styleLinks();
        AnalyticsUtils.logEvent(this, "vip_page", String.valueOf(fromSource));
    }

    private void loadBanners(List<Integer> resIds) {
        // Values of abRom below 4 select the "_2" image variants; both lists follow the same 3, 1,
        // 2, 3, 1 order that the indicator mapping relies on.
        if (GlobalVar.abRom < 4) {
            resIds.add(R.drawable.vip_banner_3_2);
            resIds.add(R.drawable.vip_banner_1_2);
            resIds.add(R.drawable.vip_banner_2_2);
            resIds.add(R.drawable.vip_banner_3_2);
            resIds.add(R.drawable.vip_banner_1_2);
        } else {
            resIds.add(R.drawable.vip_banner_3);
            resIds.add(R.drawable.vip_banner_1);
            resIds.add(R.drawable.vip_banner_2);
            resIds.add(R.drawable.vip_banner_3);
            resIds.add(R.drawable.vip_banner_1);
        }
        // Both text resources are set the same way whichever image set was chosen.
        feeYearText.setText(R.string.cip_3_2);
        rightText.setText(R.string.cip_3);
    }

    private void styleLinks() {
        SpannableStringBuilder str = new SpannableStringBuilder();
        String text = rightText.getText().toString();
        str.append(text);
        String tip1 = getString(R.string.tip_string1);
        String tip2 = getString(R.string.tip_string21);

        ClickableSpan click1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DetailActivity.start(VipGuideActivity.this, WebUrls.serviceTermsUrl, getString(R.string.tip_string1));
            }
        };


        // The text is expected to contain both tip strings; each span covers only the first
        // occurrence found by indexOf.
        int index1 = text.indexOf(tip1);
        int index1_end = index1 + tip1.length();

        int index2 = text.indexOf(tip2);
        int index2_end = index2 + tip2.length();

        str.setSpan(click1, index1, index1_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DetailActivity.start(VipGuideActivity.this, WebUrls.privacyPolicyUrl, getString(R.string.tip_string2));
            }
        }, index2, index2_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        rightText.setText(str);


        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        str.setSpan(span, index1, index1_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), index2, index2_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan objects would not receive taps on the
        // TextView.
        rightText.setMovementMethod(LinkMovementMethod.getInstance());
        rightText.setText(str);
    }

    // swaps the pager's private scroller via reflection to control the page animation
    private void replaceScroller() {
        try {
            // Reaches the support ViewPager's private mScroller field by reflection; any failure
            // is printed and the pager keeps its default scroller.
            Class<?> cls = Class.forName("android.support.v4.view.ViewPager");
            Field field = cls.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            scroller.setScrollDuration(450);
            field.setAccessible(true);
            field.set(bannerPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the login request repeats each time the screen returns while
        // the user is still logged out.
        if (!UserModel.isLogin()) {
            requestLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller, whereas the close icon calls finish without
        // setting a result.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_vip_buy_trial_year:
                // The loading view and message appear only when pay was not ready at creation; the
                // query still goes ahead.
                if (!payReady) {
                    showLoading();
                    showMessageRes(R.string.tv_pay_init);
                }

                // skuYear names the yearly product; the other button passes the monthly SKU
                // literal.
                querySubscription(skuYear);
                break;
            case R.id.ll_vip_buy_trial:
                if (!payReady) {
                    showLoading();
                    showMessageRes(R.string.tv_pay_init);
                }
                querySubscription("vip_month_1");
                break;
            case R.id.iv_vip_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoScrollTask != null && !autoScrollTask.isDisposed()) {
            autoScrollTask.dispose();
        }
    }

    /**
     * Emits on the main thread first after three seconds, then every three seconds; from position
     * 3 it moves to 4, and the idle handler then jumps to 1, so the wrap to 0 only happens if the
     * pager is resting at the last position.
     */
    private void startAutoScroll() {
        autoScrollTask = Observable.interval(3L, 3L, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (currentPage >= pageCount - 1) {
                    bannerPager.setCurrentItem(0, true);
                } else {
                    bannerPager.setCurrentItem(currentPage + 1, true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On a stream error the banner resets to position 0 without animation and the
                // error is logged.
                bannerPager.setCurrentItem(0, false);
                Logger.printError(throwable);
            }
        });
    }

    /**
     * ss is the price in micros taken from SkuDetails; onOrderSuccess reports result code 0, while
     * onPaySuccess reports result 1 plus a purchase event.
     */
    public void purchase(final Activity context, String ggid, final String sku, long ss, String desc) {
        Log.e("adsManager", "order:" + "," + "ggid:" + ggid + ",money:" + ss);
        GomoPayApi.googleSubs(context, 273, new OrderInfo(ggid, sku, desc, ss), new IPayListener() {
            @Override
            public void onOrderSuccess(OrderInfo orderInfo) {
                Log.e("AdsManager", "onOrderSuccess..,id:" + orderInfo.getCustomerOrderId() + ",id2:" + orderInfo.getGoogleOrderId());
                SeqStatReporter.reportProductResult(context, fromSource, sku, "2", 0, orderInfo.getGoogleOrderId(), price);
            }

            @Override
            public void onPaySuccess(final OrderInfo orderInfo) {
                // Toast, the VIP flag and finish all run on the UI thread through runOnUiThread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.tv_pay_success, Toast.LENGTH_SHORT).show();
                        uploadStatistics();
                        SeqStatReporter.reportProductResult(context, fromSource, sku, "2", 1, orderInfo.getGoogleOrderId(), price);
                        SeqStatReporter.reportPurchase(context, sku, fromSource, orderInfo.getGoogleOrderId(), price + "", "2");
                        Log.e("AdsManager", "onPaySuccess..,id:" + orderInfo.getGoogleOrderId());
                        // The VIP flag is saved before the screen closes, so the change persists
                        // past this activity.
                        UserModel.isVipUser = 1;
                        UserModel.save();
                        finish();
                    }
                });
            }

            @Override
            public void onPayFailure(final OrderInfo orderInfo, final PayResult payResult) {
                Log.e("AdsManager", "result = " + payResult.getMessage());
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure result shows the same cancel toast; only the log keeps the
                        // message from PayResult.
                        Toast.makeText(context, R.string.tv_pay_cancel, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void uploadStatistics() {
        Log.e("StatisticsManager", "upload19Statistics");
        // Sends protocol 19 with fixed codes and abRom as a string, after a successful payment.
        StatisticsManager.getInstance(BurnApp.getInstance())
                .uploadProtocol19("395", "200", false, false, String.valueOf(GlobalVar.abRom), GlobalVar.isFirstUser, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any PayException from the handler is printed and otherwise ignored.
            GomoPayApi.payResultHandler(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

    public void querySubscription(final String skus) {
        final String ggid = GlobalVar.getGGNum();
        Log.e("adsManager", "sku:" + skus + ",ggid:" + ggid);
        // Without a ggid the method returns before querying, so no purchase starts.
        if (ggid == null) {
            return;
        }
        // The list holds the single requested SKU, so the loop below starts at most one purchase.
        final ArrayList<String> skusList = new ArrayList<>();
        skusList.add(skus);

        GomoPayApi.queryInventory(skusList, "subs", new PayHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(PayResult result, Inventory inv) {
                Log.e("adsManager", "result:" + result.getErrorCode() + ",ss:" + result.isSuccess());
                if (result.isSuccess()) {
                    // Any exception while reading details or purchases is printed and skipped; the
                    // owned-SKU loop only logs and changes no state.
                    try {
                        for (String skuKey : skusList) {
                            SkuDetails s = inv.getSkuDetails(skuKey);
                            Log.e("adsManager", "one:" + s.getSku() + ",two:" + s.getPrice() + ",s:" + s.getDescription() + ",g:" + s.getPriceAmountMicros());
                            price = s.getPrice();
                            purchase(VipGuideActivity.this, ggid, skus, s.getPriceAmountMicros(), s.getDescription());
                        }
                        List<String> allOwnedSkus = inv.getAllOwnedSkus();
                        for (String skuKey : allOwnedSkus) {
                            Purchase purchase = inv.getPurchase(skuKey);
                            Log.e("adsManager", "autoRenewing:" + purchase.getAutoRenewing() + ",purchaseState:" + purchase.getPurchaseState() + ",time:" + purchase.getPurchaseTime());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // hideLoading is called only when the query fails; on success the screen stays
                    // as is until the purchase flow ends.
                    hideLoading();
                }

            }
        });
    }


    /**
     * Serves the fixed list of banner views: each view is its own page key, so isViewFromObject
     * compares identity, instantiateItem adds the view at child index 0 and destroyItem removes it
     * by position.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public GuidePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
