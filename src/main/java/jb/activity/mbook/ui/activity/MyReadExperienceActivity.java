/*
 * Shows the user's reading statistics: avatar, nickname, today's and total reading time, the
 * number of books read, the recent reading status and an hourly curve chart. onCreate builds the
 * views and binds an empty NewExperienceBean as a placeholder. It then creates the
 * ExperienceCountdownPresenter and asks it to load data, which comes back through showExperience
 * and showCountdown. An event bus subscription is held only between onStart and onStop. The
 * exchange button opens RechargeActivity with a web URL.
 */
package jb.activity.mbook.ui.activity;

import io.reactivex.Flowable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.protocol.control.dataControl.DirList;
import com.obvino.protocol.WebUrls;
import com.obvino.readExperience.CubicLineView;
import com.obvino.recharge.RechargeActivity;
import com.obvino.util.AnimationUtil;
import com.obvino.util.DensityUtil;
import com.obvino.util.ImageLoader;
import com.obvino.view.CircularImage;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.new1.NewExperienceBean;
import jb.activity.mbook.business.cover.CoverLoader;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.presenter.ExperienceContract;
import jb.activity.mbook.presenter.ExperienceCountdownPresenter;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.utils.OverlayUtils;

public class MyReadExperienceActivity extends BaseActivity<ExperienceContract.Presenter> implements View.OnClickListener, ImageLoader.ImageLoadListener, ExperienceContract.View {
    private TopView topView;
    private CircularImage avatarView;
    private TextView displayNameView;
    private ImageView vipIcon;
    private TextView todayDurationView;
    private TextView totalDurationView;
    private TextView bookTotalView;
    private TextView readStatusView;
    private LinearLayout histogramLayout;
    private TextView statisticsView;
    private TextView exchangeButton;
    private View maskView;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience);
        initViews();
        initEventBus();
    }

    /**
     * A new instance is made in every onStart because a disposed CompositeDisposable disposes
     * anything added to it later, so the one from onStop can't be reused.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    protected void onStart() {
        super.onStart();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // onBackpressureBuffer keeps events queued while the main-thread consumer lags, instead of
        // failing when the Flowable produces faster than it is consumed.
        Flowable<Object> bus = EventBus.getInstance().toObservable().onBackpressureBuffer();
        disposables.add(bus.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (o instanceof DirList) {
                }
            }
        }));

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Ends the bus subscription made in onStart, so events are only received while the
        // activity is started.
        disposables.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        // The first call, in initViews, passes false; later night-mode changes pass true.
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this), SkinResourceLoader.getSearchDrawable(this));
    }

    private void initViews() {
        topView = findViewById(R.id.topview);
        avatarView = findViewById(R.id.civ_avatar);
        displayNameView = findViewById(R.id.tv_displayName);
        vipIcon = findViewById(R.id.iv_user_vip);
        todayDurationView = findViewById(R.id.tv_stat_duration_today);
        totalDurationView = findViewById(R.id.tv_stat_duration_total);
        bookTotalView = findViewById(R.id.tv_stat_book_total);
        readStatusView = findViewById(R.id.tv_read_status);
        histogramLayout = findViewById(R.id.ll_histogram);
        statisticsView = findViewById(R.id.tv_statistics);
        exchangeButton = findViewById(R.id.tv_exchange_guli);
        exchangeButton.setOnClickListener(this);


        topView.setBackTitleVisibility(View.GONE);
        topView.setBackIconVisibility(View.VISIBLE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setCenterTitleVisibility(View.VISIBLE);
        topView.setCenterTitle(R.string.read_experience_title);
        topView.setBaseActivity(this);
        // The mask is a plain View with a translucent colour that OverlayUtils places over the
        // screen according to night mode.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
        restartIfSessionInvalid();
        // Called directly so the current skin is applied to the top bar at startup, the same way
        // as on a later skin change.
        onSkinUpdated();
        // the presenter attaches itself to this view
        new ExperienceCountdownPresenter(this);
        // A default bean is bound so the three statistic views show formatted text before the
        // presenter delivers real data.
        NewExperienceBean statistic = new NewExperienceBean();

        bindStatistics(statistic);

        displayNameView.setText(UserModel.nickname);

        CoverLoader.showCover(avatarView, UserModel.avatarurl, R.drawable.first_head_default);
    }

    /**
     * Only asks the presenter to load. It must run after initViews, because the presenter field is
     * set while ExperienceCountdownPresenter is constructed there.
     */
    private void initEventBus() {
        presenter.loadExperience();
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (avatarView != null) {
            AnimationUtil.showBitmap(avatarView, bitmap);
        }
    }

    @Override
    public void showExperience(final NewExperienceBean experience) {
        // Updates are posted with runOnUiThread, so views are touched on the main thread whatever
        // thread the presenter calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (experience == null) {
                    return;
                }
                bindStatistics(experience);

                // An empty favourite-read string shows the fixed "no recent reading" text instead
                // of a blank.
                if (experience.getFavorite_read_time().equals("")) {
                    readStatusView.setText(R.string.no_read_book_recently);
                } else {
                    readStatusView.setText(experience.getFavorite_read_time());

                }

                // A new chart is built for each delivery, 170 dp high and full width, and
                // removeAllViews before addView keeps only the latest chart in the layout.
                CubicLineView view = new CubicLineView(MyReadExperienceActivity.this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(MyReadExperienceActivity.this, 170.0F)));
                view.setPoints(experience.getHourArray());
                view.setPadding(0, 0, 0, 0);
                view.setLineColor(0xFF68A2FD);
                view.setVerticalLineColor(0xFF68A2FD);
                // The fill uses the same RGB as the line but with alpha 0x53 instead of 0xFF, so
                // it is translucent.
                view.setFilledColor(0x5368A2FD);
                view.setBackgroundResource(R.drawable.mb_read_experience_graph_bg);
                histogramLayout.removeAllViews();
                histogramLayout.addView(view);
            }
        });
    }

    @Override
    public void showCountdown(String prompt) {
        if (!TextUtils.isEmpty(prompt)) {
            statisticsView.setText(prompt);
        } else {
            // INVISIBLE keeps the view's space in the layout, so the surrounding layout does not
            // shift.
            statisticsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each format string must put its number at index 5, followed by a unit of 2 characters, or 1
     * for the book count. For example, durationToday "12" colours 5..7 orange and 7..9 gray. A
     * formatted string shorter than 5 + number length + unit length makes setSpan throw.
     */
    private void bindStatistics(NewExperienceBean statistic) {
        String durationToday = String.valueOf(statistic.getToday_read_time());
        String durationTotal = String.valueOf(statistic.getTotal_read_time());
        String bookTotal = String.valueOf(statistic.getTotal_read_rook());
        String hintDurationToday = getString(R.string.statistics_duration_today_format, durationToday);
        String hintDurationTotal = getString(R.string.statistics_duration_total_format, durationTotal);
        String hintBookTotal = getString(R.string.statistics_book_total_format, bookTotal);

        SpannableStringBuilder builder1 = new SpannableStringBuilder(hintDurationToday);
        builder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, 5 + durationToday.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), 5 + durationToday.length(), 5 + durationToday.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder2 = new SpannableStringBuilder(hintDurationTotal);
        builder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, 5 + durationTotal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), 5 + durationTotal.length(), 5 + durationTotal.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableStringBuilder builder3 = new SpannableStringBuilder(hintBookTotal);
        builder3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, 5 + bookTotal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The book-count unit is a single character, hence +1 rather than +2.
        builder3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), 5 + bookTotal.length(), 5 + bookTotal.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        todayDurationView.setText(builder1);
        totalDurationView.setText(builder2);
        bookTotalView.setText(builder3);


    }

    @Override
    public boolean isCancelled() {
        // Always reports the view as not cancelled.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exchange_guli://获取古力
                Intent intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                // The exchange page URL is passed to RechargeActivity under the extra key "url".
                intent.putExtra("url", WebUrls.freeExchangeUrl);
                startActivity(intent);
                break;
        }
    }


}
