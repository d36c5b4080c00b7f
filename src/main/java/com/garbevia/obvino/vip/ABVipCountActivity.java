/*
 * Shows a subscription offer page with a three-day countdown and a buyer count, and runs a Google
 * Play subscription purchase through GomoPayApi when the buy button is tapped. onCreate finishes
 * at once when GlobalVar.isUserBuy is false. Otherwise it binds the views, reports the entrance,
 * links the agreement text and starts the countdown. The countdown start time and the count are
 * shared with onDestroy and kept across visits as JSON under the "count_down" preference. A tap on
 * buy calls querySku, which reads the price from the inventory and then calls startSubscribe; its
 * listener reports the order and, on payment, marks the user as VIP and closes the page.
 */
package com.garbevia.obvino.vip;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.protocol.WebUrls;
import com.cs.statistic.StatisticsManager;
import com.analytics.agent.AnalyticsUtils;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.Inventory;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.googlepay.core.Purchase;
import com.tortetix.gomopay.googlepay.core.SkuDetails;
import com.google.gson.Gson;
import com.garbevia.obvino.R;
import com.garbevia.obvino.bean.LocalBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ads.SeqStatReporter;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.utils.DisplayUtils;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.PreferenceUtils;

public class ABVipCountActivity extends BaseActivity implements View.OnClickListener {
    TextView rightContentView;
    TextView feeYearView;
    TextView vipTipView;
    TextView dayView;
    TextView hourView;
    TextView minuteView;
    TextView secondView;
    /**
     * Handle for the one-second ticker; it is null until startCountdown runs, which is why
     * onDestroy checks it.
     */
    Disposable countdownDisposable;
    /**
     * Epoch millis at which the current countdown period began; it stays 0 when onCreate exits
     * early, and onDestroy persists only a non-zero value.
     */
    long startTime;
    private int fromSource;
    /**
     * Milliseconds still shown on the countdown, lowered by 1000 on each tick.
     */
    long remainingMillis = 0;
    /**
     * 259,200,000 ms; the trailing L makes the last multiplication long.
     */
    long countdownPeriod = 3 * 24 * 3600 * 1000L; //3天
    /**
     * Count shown in vipTipView; it starts random and grows on each visit.
     */
    int buyerCount = 0;
    private boolean googlePayReady;
    /**
     * Localized price string from the last inventory query, passed to every purchase report.
     */
    private String price;
    /**
     * The only subscription product the buy button queries.
     */
    private String skuId = "vip_month_12";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving before setContentView means no views or ticker exist, so onDestroy must tolerate
        // a null disposable and a zero startTime.
        if (!GlobalVar.isUserBuy()) {
            finish();
            return;
        }

        setContentView(R.layout.mvp_layout_vip_ab);
        rightContentView = findViewById(R.id.tv_right_content);
        feeYearView = findViewById(R.id.tv_fee_year);
        vipTipView = findViewById(R.id.tv_vip_tip_below);
        dayView = findViewById(R.id.tv_count_day_ab);
        hourView = findViewById(R.id.tv_count_hour_ab);
        minuteView = findViewById(R.id.tv_count_min_ab);
        secondView = findViewById(R.id.tv_count_second_ab);
        findViewById(R.id.fl_vip_buy_trial_year).setOnClickListener(this);
        findViewById(R.id._iv_vip_close).setOnClickListener(this);

        DisplayUtils.getScreenWidth(this);
        // Entrance code used by every report from this page; it is 102 when the launching intent
        // carries no "from" extra.
        fromSource = getIntent().getIntExtra("from", 102);
        SeqStatReporter.reportEntrance(this, fromSource);
        // Read once here; onClick uses this cached flag and does not ask again.
        googlePayReady = GomoPayApi.isGooglePaySetup();
        boolean settingGoogle = googlePayReady;
        Log.e("adsManager", "flag:" + settingGoogle);
        // Both calls need the views bound above, since they read and write rightContentView,
        // vipTipView and the countdown views.
        setupAgreementLinks();
        startCountdown();
        AnalyticsUtils.logEvent(this, "vip_page", String.valueOf(fromSource));
    }

    /**
     * Restores or creates the saved countdown state, then ticks once per second on the main
     * thread. A saved state keeps its start time and adds 10 to 99 to its count; with none, the
     * count starts between 10000 and 19999 and is saved right away.
     */
    private void startCountdown() {
        startTime = System.currentTimeMillis();
        String vipStr = PreferenceUtils.getStringByKey(this, "count_down");
        if (!TextUtils.isEmpty(vipStr)) {
            LocalBean localBean = new Gson().fromJson(vipStr, LocalBean.class);
            startTime = localBean.getTimeStart();
            buyerCount = localBean.getLastCount();
            // nextInt(90) gives 0..89, so each visit adds 10..99.
            int ram = new Random().nextInt(90) + 10;
            buyerCount += ram;
        } else {
            buyerCount = new Random().nextInt(10000) + 10000;
            LocalBean localBean = new LocalBean(startTime, buyerCount);
            PreferenceUtils.setDefaultString(this, "count_down", new Gson().toJson(localBean));
        }
        // Example: a start saved one day ago leaves 259200000 - 86400000 = 172800000 ms, shown as
        // 02:00:00:00.
        remainingMillis = countdownPeriod - (System.currentTimeMillis() - startTime);
        // Once the three days have run out, the period restarts from now and is saved at once, so
        // remainingMillis is back near the full 259200000.
        if (remainingMillis <= 0) {
            startTime = System.currentTimeMillis();
            remainingMillis = countdownPeriod - (System.currentTimeMillis() - startTime);
            LocalBean localBean = new LocalBean(startTime, buyerCount);
            PreferenceUtils.setDefaultString(this, "count_down", new Gson().toJson(localBean));
        }
        vipTipView.setText(getString(R.string.vip_has_buy) + String.valueOf(buyerCount) + "人");
        // interval(0, ...) fires immediately, but observeOn posts each tick to the main thread, so
        // the first accept runs after onCreate returns and countdownDisposable is already assigned
        // when accept reads it.
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Example: 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second
                        // (90061000 - 86400000 = 3661000, 3661000 / 3600000 = 1, 61000 / 60000 =
                        // 1, 90061000 % 60000 = 1000).
                        long days = remainingMillis / (24 * 3600 * 1000);
                        long hours = ((remainingMillis % (24 * 3600 * 1000)) / (3600 * 1000));
                        long minutes = (((remainingMillis % (24 * 3600 * 1000)) % (3600 * 1000)) / (60 * 1000));
                        long seconds = ((remainingMillis % (60 * 1000)) / 1000);
                        dayView.setText(formatTwoDigits(days));
                        hourView.setText(formatTwoDigits(hours));
                        minuteView.setText(formatTwoDigits(minutes));
                        secondView.setText(formatTwoDigits(seconds));
                        // The decrement comes after display, so the digits shown are the ones
                        // computed this tick; ticking stops once less than a second is left.
                        remainingMillis -= 1000;
                        if (remainingMillis < 1000 && countdownDisposable.isDisposed() == false) {
                            countdownDisposable.dispose();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.printError(throwable);
                    }
                });
    }


    /**
     * Pads single digits to two characters, so 7 becomes "07"; values of 10 and above are returned
     * unchanged.
     */
    private String formatTwoDigits(long num) {
        if (num < 10) {
            return "0" + num;
        }
        return String.valueOf(num);
    }

    /**
     * Turns the two agreement phrases in the layout's text into blue links: the first opens the
     * service terms page and the second the privacy policy page, each in DetailActivity. Both
     * phrases must occur in that text, because the span bounds come straight from indexOf.
     */
    private void setupAgreementLinks() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String rightString = rightContentView.getText().toString();
        spannableStringBuilder.append(rightString);

        final String tipString1 = getString(R.string.tip_string1);
        final String tipString2 = getString(R.string.tip_string21);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //处理点击事件跳转
                DetailActivity.start(ABVipCountActivity.this, WebUrls.serviceTermsUrl, getString(R.string.tip_string1));
            }
        };
        int tipString1Index = rightString.indexOf(tipString1);
        int tipString1Last = tipString1Index + tipString1.length();
        int tipString2Index = rightString.indexOf(tipString2);
        int tipString2Last = tipString2Index + tipString2.length();
        spannableStringBuilder.setSpan(clickableSpan1, tipString1Index, tipString1Last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //处理点击事件跳转
                DetailActivity.start(ABVipCountActivity.this, WebUrls.privacyPolicyUrl, getString(R.string.tip_string2));
            }
        };
        spannableStringBuilder.setSpan(clickableSpan2, tipString2Index, tipString2Last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rightContentView.setText(spannableStringBuilder);
        ForegroundColorSpan one = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        spannableStringBuilder.setSpan(one, tipString1Index, tipString1Last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan two = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        spannableStringBuilder.setSpan(two, tipString2Index, tipString2Last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod delivers taps to the ClickableSpans; without it the phrases would
        // only be colored.
        rightContentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text again shows the builder with the color spans that were added after the
        // first setText.
        rightContentView.setText(spannableStringBuilder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a user who comes back still logged out is asked again.
        if (!UserModel.isLogin()) {
            requestLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // -1 is Activity.RESULT_OK, which the caller receives when the page is closed with back.
        setResult(-1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When Google Pay was not set up, a loading state and a notice are shown, but the
            // query still runs; querySku hides the loading only when the inventory query fails.
            case R.id.fl_vip_buy_trial_year:
                if (!googlePayReady) {
                    showLoading();
                    showMessageRes(R.string.tv_pay_init);
                }
                querySku(skuId);
                break;
            case R.id._iv_vip_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The disposable is null when onCreate finished before startCountdown; disposing stops the
        // ticker so it no longer updates this page's views.
        if (countdownDisposable != null) {
            if (!countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
            }
        }
        // Saves the start time with the current count, so the next visit continues the same
        // countdown and adds to this count.
        if (startTime != 0) {
            LocalBean localBean = new LocalBean(startTime, buyerCount);
            String localJson = new Gson().toJson(localBean);
            Logger.debug(localJson);
            PreferenceUtils.setDefaultString(this, "count_down", localJson);
        }
    }

    /**
     * Starts a subscription purchase for sku at the price in micros, with ggid as the first
     * OrderInfo value. The listener reports order creation with status 0 and payment with status
     * 1, both with the price field set by querySku.
     */
    public void startSubscribe(Activity activity, String ggid, String sku, long micros, String text) {
        Log.e("adsManager", "order:,ggid:" + ggid + ",money:" + micros);
        OrderInfo orderInfo = new OrderInfo(ggid, sku, text, micros);
        GomoPayApi.googleSubs(activity, 273, orderInfo, new IPayListener() {
            @Override
            public void onOrderSuccess(OrderInfo info) {
                Log.e("AdsManager", "onOrderSuccess..,id:" + info.getCustomerOrderId() + ",id2:" + info.getGoogleOrderId());
                SeqStatReporter.reportProductResult(activity, fromSource, sku, "2", 0, info.getGoogleOrderId(), price);
            }

            @Override
            public void onPaySuccess(final OrderInfo info) {
                // Runs on the UI thread because it shows a toast; it then marks the user as VIP,
                // saves the model and closes the page.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.tv_pay_success, Toast.LENGTH_SHORT).show();
                        reportPurchaseStatistics();
                        SeqStatReporter.reportProductResult(activity, fromSource, sku, "2", 1, info.getGoogleOrderId(), price);
                        SeqStatReporter.reportPurchase(activity, sku, fromSource, info.getGoogleOrderId(), price+"", "2");
                        Log.e("AdsManager", "onPaySuccess..,id:" + info.getGoogleOrderId());
                        UserModel.isVipUser = 1;
                        UserModel.save();
                        finish();
                    }
                });
            }

            @Override
            public void onPayFailure(OrderInfo info, final PayResult payResult) {
                Log.e("AdsManager", "result = " + payResult.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure shows the same cancel message, whatever payResult holds.
                        Toast.makeText(activity, R.string.tv_pay_cancel, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void reportPurchaseStatistics() {
        Log.e("StatisticsManager", "upload19Statistics");
        // Sends fixed protocol values together with GlobalVar.abRom and GlobalVar.isFirstUser.
        StatisticsManager.getInstance(BurnApp.getInstance()).uploadProtocol19("395", "200", false, false, String.valueOf(GlobalVar.abRom), GlobalVar.isFirstUser, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to GomoPayApi.payResultHandler; a PayException is
        // printed and otherwise ignored.
        try {
            GomoPayApi.payResultHandler(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up sku in the "subs" inventory and starts a purchase for it. Without a GGNum from
     * GlobalVar it returns at once and nothing further happens.
     */
    public void querySku(final String sku) {
        final String ggNum = GlobalVar.getGGNum();
        Log.e("adsManager", "sku:" + sku + ",ggid:" + ggNum);
        if (ggNum == null) {
            return;
        }
        // Single-element list that serves both as the query and as the set the success loop walks.
        final ArrayList skus = new ArrayList();
        skus.add(sku);
        PayHelper.QueryInventoryFinishedListener listener = new PayHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final PayResult result, final Inventory inventory) {
                Log.e("adsManager", "result:" + result.getErrorCode() + ",ss:" + result.isSuccess());
                if (result.isSuccess()) {
                    try {
                        Iterator iterator;
                        for (iterator = skus.iterator(); iterator.hasNext(); ) {
                            String skuName = (String) iterator.next();
                            SkuDetails details = inventory.getSkuDetails(skuName);
                            Log.e("adsManager", "one:" + details.getSku() + ",two:" + details.getPrice() + ",s:" + details.getDescription() + ",g:" + details.getPriceAmountMicros() + "");
                            // price is stored before startSubscribe so that its listener reports
                            // this price.
                            price = details.getPrice();
                            startSubscribe(ABVipCountActivity.this, ggNum, sku, details.getPriceAmountMicros(), details.getDescription());
                        }

                        // Owned subscriptions are only logged here.
                        for (iterator = inventory.getAllOwnedSkus().iterator(); iterator.hasNext(); ) {
                            String ownedSku = (String) iterator.next();
                            Purchase purchase = inventory.getPurchase(ownedSku);
                            Log.e("adsManager", "autoRenewing:" + purchase.getAutoRenewing() + ",purchaseState:" + purchase.getPurchaseState() + ",time:" + purchase.getPurchaseTime());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Reached only when the query fails.
                hideLoading();
            }
        };
        GomoPayApi.queryInventory(skus, "subs", listener);
    }
}
