/*
 * Builds a looping banner carousel from a list of RecInfo items. setData stores a copy of the list
 * and calls reload. Its loadData filters and reorders the items on a computation thread, then on
 * the main thread rebuilds the page views in setViewData and hands them to a new BannerAdapter in
 * updateAdapter. The page list repeats the items past both ends, so BannerAdapter.finishUpdate can
 * jump without animation between pages showing the same item and the swipe appears endless. Each
 * page carries its item index as its view tag, which the click handler uses to look up recInfos
 * for the OnItemClickListener; when autoPlay is true, an RxJava interval timer advances the pages.
 */
package jb.activity.mbook.ui.widget;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvino.protocol.data.RecInfo;
import com.obvino.sign.SignActivity;
import com.obvino.util.DensityUtil;
import com.obvino.util.ImageLoader;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.FeedbackUtils;
import jb.activity.mbook.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ObviNoBanner extends FrameLayout {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader configManager = ImageLoader.getInstance();
    private OnItemClickListener listener;
    private ObviNoViewPager viewPager;
    private boolean autoPlay = false;
    private int marginDp=0, paddingDp=0, screenWidth=0;
    private io.reactivex.disposables.Disposable autoPlayTimer;
    private BannerAdapter adapter;
    private List<View> views;
    /**
     * Set from the filtered list in loadData; toRealPosition divides by it, so it must be non-zero
     * there.
     */
    private int itemCount = 0; // 广告条目数
    /**
     * Pager position used by the auto-play timer; updateAdapter resets it to 1, the first real
     * item.
     */
    private int currentItem = 0; // 当前条目位置

    private List<RecInfo> recInfos;
    private List<RecInfo> lastData = new ArrayList<>();
    /**
     * Two identical sign-in pages built by bindSignBanner; setViewData uses firstView for each
     * sign-in item.
     */
    private View firstView, secondView;

    View rootView;

    public ObviNoBanner(Context context) {
        this(context, null);
    }

    public ObviNoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_shelf_banner, this, true);
        viewPager = (ObviNoViewPager) rootView.findViewById(R.id.gg_viewpager);
        viewPager.setPageTransformer(true, new BannerPageTransformer());
        // Keeps up to five pages on each side of the current one attached instead of destroying
        // and re-creating them.
        viewPager.setOffscreenPageLimit(5);
        this.views = new ArrayList<>();
        this.recInfos = new ArrayList<>();
        this.screenWidth = DensityUtil.getScreenWidth(context);
        this.paddingDp = DensityUtil.dpToPx(context, 40f);
        this.marginDp = DensityUtil.dpToPx(context, 60f);
    }

    /**
     * Inflates two copies of the sign-in layout, fills both with the signed and not-signed counts,
     * makes either one open SignActivity when tapped, and stores the pair through setBannerViews.
     */
    private void bindSignBanner(final RecInfo item) {
        View view = inflater.inflate(R.layout.layout_banner_sign, null);
        View view2 = inflater.inflate(R.layout.layout_banner_sign, null);

        TextView textView = (TextView) view.findViewById(R.id.tv_signed);
        TextView textView2 = (TextView) view2.findViewById(R.id.tv_signed);
        TextView textView3 = (TextView) view.findViewById(R.id.tv_nosigned);
        TextView textView4 = (TextView) view2.findViewById(R.id.tv_nosigned);
        textView.setText(String.valueOf(item.getSignedCount()));
        textView2.setText(String.valueOf(item.getSignedCount()));
        textView3.setText(String.valueOf(item.getNoSignedCount()));
        textView4.setText(String.valueOf(item.getNoSignedCount()));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("CustomView Onclick>>>>1");
                Intent intent = new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });

        view2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("CustomView Onclick>>>>2");
                Intent intent = new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });

        setBannerViews(view, view2);
    }

    public void setBannerViews(View first, View next) {
        this.firstView = first;
        this.secondView = next;
    }

    public View getViewPager() {
        return viewPager;
    }

    public void setData(List<RecInfo> recInfos) {
        // Skips the reload when the new list equals the one last passed in.
        if (lastData.equals(recInfos)){
            return;
        }
        // A copy is kept so that later changes to the caller's list do not affect the next
        // equality check; a null list throws here from the ArrayList constructor.
        lastData = new ArrayList<>(recInfos);
        this.recInfos.clear();
        secondView = null;
        secondView = null;
        // loadData then filters this list and replaces recInfos with the result.
        this.recInfos.addAll(recInfos);
        reload();
    }

    private void loadData() {
        // Snapshot taken on the calling thread, so the background work iterates its own copy
        // rather than recInfos.
        final List<RecInfo> orgItems = new ArrayList<>(recInfos);
        Observable.create(new ObservableOnSubscribe<List<RecInfo>>() {

            @Override
            public void subscribe(ObservableEmitter<List<RecInfo>> e) throws Exception {
                List<RecInfo> finalItems = new ArrayList<>();

                // Items with an image and a type other than 101 keep their order. Type 101 items,
                // the sign-in entry, go to the front, each before any moved earlier. Items with
                // neither are dropped. E.g. [A, S(101), B without image] becomes [S, A].
                for (RecInfo item : orgItems) {
                    if (!TextUtils.isEmpty(item.getImgSrc()) && item.getRType() != 101) {
                        finalItems.add(item);
                    } else if (item.getRType() == 101) {
                        bindSignBanner(item);
                        finalItems.add(0, item);
                    }
                }
                e.onNext(finalItems);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<RecInfo>>() {
            @Override
            public void accept(List<RecInfo> items) throws Exception {
                // recInfos and itemCount are replaced on the main thread before the views are
                // rebuilt, because setViewData and the click handler read both.
                if (items != null) {
                    recInfos.clear();
                    recInfos.addAll(items);
                    itemCount = items.size(); // item个数
                }
                setViewData();
                updateAdapter();
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                // Errors are only logged; the adapter is not replaced, so the previous pages stay.
                Logger.log(error.getMessage());
            }
        });
    }

    private void setViewData() {
        views.clear();
        // Builds 2 * itemCount + 2 pages, or none when itemCount is 0. Page 0 holds the last item,
        // page itemCount + 1 the first, and the rest toRealPosition(i - 1). E.g. with 3 items the
        // pages map to indexes [2, 0, 1, 2, 0, 1, 2, 0].
        for (int i = 0; i <= itemCount * 2 + 1 && itemCount != 0; i++) {
            int realItemIndex = 0;
            RecInfo recInfo = null;
            if (i == 0) {
                realItemIndex = toRealPosition(itemCount - 1);
                recInfo = recInfos.get(realItemIndex);
            } else if (i == itemCount + 1) {
                realItemIndex = toRealPosition(0);
                recInfo = recInfos.get(0);
            } else {
                realItemIndex = toRealPosition(i - 1);
                recInfo = recInfos.get(realItemIndex);
            }
            // A sign-in item uses firstView instead of an inflated page, after bindSignBanner
            // builds a fresh one with the current counts.
            if (recInfo.getRType() == 101) {
                bindSignBanner(recInfo);
                // item view需要保存当前的item位置点击时用
                firstView.setTag(realItemIndex);
                views.add(firstView);
                Logger.log("setViewData banner item index>>>>"+realItemIndex);
            } else {
                Logger.log("setViewData normal item index>>>>"+realItemIndex);
                final RecInfo item = recInfo;
                View itemView = inflater.inflate(R.layout.item_viewpager_image, null);
                // item view需要保存当前的item位置点击时用
                itemView.setTag(realItemIndex);
                ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
                // Once the image is ready, the item's flag URL is passed to
                // FeedbackUtils.sendFeedback.
                Glide.with(context).load(recInfo.getImgSrc())
                        .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(iv) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                super.onResourceReady(resource, transition);
                                Logger.log("图片加载完成。。。");
                                FeedbackUtils.sendFeedback(item.getFlagUrl());
                            }
                        });
                views.add(itemView);
            }
            // With one item only page 0 is built, and updateAdapter then turns swiping off.
            if (itemCount == 1) {
                break;
            }
        }
    }

    public void updateAdapter() {
        // Page 1 is the first real item, the same page BannerAdapter.attach selects.
        currentItem = 1;
        adapter = new BannerAdapter(views);
        adapter.attach(viewPager);

        if (itemCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }

        if (autoPlay) {
            startAutoPlay(); // 开始自动播放
        }
    }

    public void reload() {
        loadData();
    }

    /**
     * Disposing ends the interval; startAutoPlay later creates a new one rather than resuming it.
     */
    public void pauseAutoPlay() {
        if (autoPlayTimer != null && !autoPlayTimer.isDisposed()) {
            autoPlayTimer.dispose();
        }
    }

    private void startAutoPlay() { // 开启广告自动切换
        // 定时器
        autoPlayTimer = Observable.interval(5L, 5L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    public void onTick(Long i) {
                        if (itemCount > 1 && autoPlay) {
                            Logger.log("Observable mCurrentItem before>>>>"+currentItem);
                            // Steps through pages 1 to itemCount + 1 and wraps: with 3 items,
                            // 1→2→3→4→1. Page 4 shows the same item as page 1, so the move back to
                            // 1 is made without animation.
                            currentItem = currentItem % (itemCount + 1) + 1; // item切换范围是 1 ~ itemCount + 1
                            Logger.log("Observable mCurrentItem after>>>>"+currentItem);
                            if (currentItem == 1) {
                                viewPager.setCurrentItem(currentItem, false);
                            } else {
                                viewPager.setCurrentItem(currentItem, true);
                            }
                        }
                    }

                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        handleError(e);
                    }

                    public void handleError(Throwable error) {
                        Logger.log(error.getMessage());
                    }
                });
    }

    /**
     * Maps any position, negative ones included, into 0 to itemCount - 1; e.g. with 3 items, -1 %
     * 3 is -1, plus 3 gives 2.
     */
    public int toRealPosition(int position) { // 获取真实条目位置
        int realPosition = position % itemCount;

        return realPosition < 0 ? realPosition + itemCount : realPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While autoPlay is true, a touch down stops the timer and the end of the gesture starts a
        // new one, so pages do not change under the finger. The event is passed on in every case.
        if (autoPlay) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startAutoPlay();
                    break;
                case MotionEvent.ACTION_DOWN:
                    pauseAutoPlay();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds a fixed copy of the page views and uses the views themselves as the page keys.
     */
    class BannerAdapter extends PagerAdapter {
        private ObviNoViewPager pager;

        private ArrayList<View> pages = new ArrayList<>();

        BannerAdapter(List<View> pages) {
            this.pages.addAll(pages);
        }

        public void attach(ObviNoViewPager vp) {
            this.pager = vp;
            this.pager.setAdapter(this);
            this.pager.getAdapter().notifyDataSetChanged();

            // Starts on page 1, the first real item, so there is a page to swipe back to on the
            // left.
            this.pager.setCurrentItem(1);
            this.pager.setFocusable(true);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Keeps the loop endless: reaching page count - 2 jumps back itemCount pages, and
            // reaching page 1 jumps forward itemCount pages, each to a page showing the same item.
            // E.g. with 3 items and 8 pages, page 6 jumps to 3 (index 2) and page 1 to 4 (index
            // 0).
            int position = pager.getCurrentItem();

            if (position == getCount() - 2) {
                position -= itemCount;
                // 无动画跳转
                if (position >= 0) {
                    pager.setCurrentItem(position,false);
                }
            } else if (position == 1) {
                position += itemCount;
                if (position < getCount()) {
                    pager.setCurrentItem(position,false);
                }
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View page = pages.get(position);
            if (page == null) {
                return null;
            }

            // 防止重复添加
            if (container.indexOfChild(page) == -1) {
                container.addView(page);
            }

            // The listener is read when a page is instantiated, so one set later reaches a page
            // only after the pager instantiates it again.
            if (listener != null) {
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the item's index in recInfos, set by setViewData; taps on
                        // pages with no tag or an index past the current list are ignored.
                        if (page.getTag() == null){  return;}

                        int currentItem = (int) page.getTag();
                        if (currentItem>=recInfos.size()){return;}
                        Logger.log("instantiateItem click item index>>>>" + currentItem);
                        Logger.log("instantiateItem click item>>>>" + recInfos.get(currentItem).toString());
                        listener.onItemClick(currentItem, recInfos.get(currentItem));
                    }
                });
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int currentitem, RecInfo recInfo);
    }
}
