/*
 * Renders one style-13 RecItem as a titled section containing one inflated row for each RecInfo.
 * setData fills each row's name, author, buy count, free, special or price labels, html badge,
 * summary, cover and click handler. Covers missing from the cache are tagged with their URL and
 * queued in pendingCovers. onImageLoaded sets every queued view whose tag matches, and clear
 * retries the ones still pending. setPace picks the title divider color from the section's
 * sequence number.
 */
package com.obvino.special;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecInfoClickListener;
import com.obvino.recom.RecomItem;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader;
import com.jb.text.reader.html.HtmlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TextNormalizer;

public class BookSpecialBookView extends FrameLayout
        implements ImageLoader.ImageLoadListener, RecomItem {
    private Context context;
    private Resources resources;
    private LinearLayout titleLayout;//标题布局
    private TextView titleView;//标题
    private LinearLayout bookListLayout;//列表布局
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Cover views waiting for a bitmap, each tagged with its URL string. setData fills the list,
     * and onImageLoaded and clear drain it.
     */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();
    private RecItem data = null;
    private View titleDivider;

    /**
     * These fields hold the views of the row being built in setData's loop; once the loop ends
     * they refer to the last row.
     */
    private LinearLayout bookItemLayout;
    private RelativeLayout priceLayout;//原价布局，用来画横线
    private ImageView coverView;
    private ImageView recomView;//专享
    private TextView nameView;
    private TextView authorView;
    private TextView detailView;
    private TextView variantView;//现价
    private TextView priceView;//原价
    private ImageView htmlView;
    private TextView buyedView;

    private RecInfo recInfo;

    private ImageView freeView;

    /**
     * The layout is inflated in the constructor, so child views exist before setData runs.
     */
    public BookSpecialBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        this.initViews();
    }

    protected void initViews() {
        this.inflate(getContext(), R.layout.mb_book_special_books, this);
        this.bookListLayout = (LinearLayout) this.findViewById(R.id.book_special_lay);
        this.titleLayout = (LinearLayout) this.findViewById(R.id.book_special_title_lay);
        this.titleView = (TextView) this.findViewById(R.id.book_special_title);
        this.titleDivider = this.findViewById(R.id.book_special_title_v);
    }

    public RecItem getData() {
        return data;
    }

    public List<RecInfo> getList() {
        if (this.data != null && this.data.getRecInfos() != null) {
            return this.data.getRecInfos();
        } else {
            return null;
        }
    }


    @Override
    public void setData(RecItem data) {
        // Passing the same object again is ignored, so its rows are not added twice. A different
        // RecItem appends its rows to bookListLayout without removing the earlier ones.
        if (data == null || data == this.data) {
            return;
        }
        this.data = data;

        final String title = data.getTitle();

        // An empty title hides the whole title layout; otherwise the title is parsed as HTML.
        if (title == null || title.equals("")) {
            titleLayout.setVisibility(View.GONE);
        } else {
            this.titleView.setText(Html.fromHtml(title));
        }

        List<RecInfo> bookList = data.getRecInfos();
        if (bookList != null && bookList.size() != 0) {
            for (int i = 0; i < bookList.size(); i++) {
                recInfo = bookList.get(i);
                // Null entries produce no row.
                if (recInfo == null) {
                    continue;
                }
                View view = inflate(context, R.layout.mb_book_special_book_item, null);
                bookItemLayout = (LinearLayout) view.findViewById(R.id.book_special_bookly);
                nameView = (TextView) view.findViewById(R.id.book_special_name);//名称
                authorView = (TextView) view.findViewById(R.id.book_special_author);//作者
                coverView = (ImageView) view.findViewById(R.id.book_special_bookCover);//封面
                recomView = (ImageView) view.findViewById(R.id.book_recom_special);//专享
                freeView = (ImageView) view.findViewById(R.id.book_recom_free);//免费
                priceLayout = (RelativeLayout) view.findViewById(R.id.book_special_price_r);//原价布局
                priceView = (TextView) view.findViewById(R.id.book_special_price);//原价
                variantView = (TextView) view.findViewById(R.id.book_special_var);//现价或者状态
                detailView = (TextView) view.findViewById(R.id.book_special_detail);//摘要
                htmlView = (ImageView) view.findViewById(R.id.book_recom_html);//html
                buyedView = (TextView) view.findViewById(R.id.book_special_buyed);

                setTextIfNotEmpty(nameView, recInfo.getName());//名称
                setTextIfNotEmpty(authorView, recInfo.getAuthor());//作者

                //书籍大于1万，则/1W,保留一位小数，四舍五入
                int buyCount = recInfo.getBuyCount();
                // Traces: 0 or less hides the label; 9999 shows "9999" plus the suffix; 12345
                // becomes 1.2345, is rounded half-up to 1.2 and gets the million string. Dividing
                // by 10000 always terminates, so divide without a rounding mode does not throw.
                if (buyCount <= 0) {
                    buyedView.setVisibility(GONE);
                } else if (buyCount > 0 && buyCount < 10000) {
                    buyedView.setVisibility(VISIBLE);
                    setTextIfNotEmpty(buyedView, buyCount + getResources().getString(R.string.monthlydetailheadview_8));
                } else {
                    BigDecimal bigDecimal = new BigDecimal(buyCount).divide(new BigDecimal(10000));
                    float buyNum = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    buyedView.setVisibility(VISIBLE);
                    setTextIfNotEmpty(buyedView, buyNum + resources.getString(R.string.million) + getResources().getString(R.string.monthlydetailheadview_8));
                }

                // Checked in order. An all-price text of "0" marks the book free and hides price,
                // special badge and buy count. Otherwise isFree == 1 shows the free badge with the
                // full price. Otherwise the special or default branch applies.
                if ("0".equals(recInfo.getAllPriceText())) {
                    freeView.setVisibility(View.VISIBLE);
                    variantView.setText(R.string.bookintroductionview_2);
                    priceLayout.setVisibility(View.GONE);
                    recomView.setVisibility(View.GONE);
                    buyedView.setVisibility(GONE);
                } else if (1 == recInfo.getIsFree()) {
                    freeView.setVisibility(View.VISIBLE);
                    recomView.setVisibility(GONE);
                    priceLayout.setVisibility(View.VISIBLE);
                    priceView.setText(recInfo.getAllPriceText() + context.getResources().getString(R.string.guli));//全文价格
                    variantView.setText(R.string.bookintroductionview_2);
                    buyedView.setVisibility(GONE);
                } else {
                    freeView.setVisibility(View.GONE);
                    //专享
                    if (recInfo.getSpecialAct() == 1) {
                        recomView.setVisibility(View.VISIBLE);
                        // Status 2 with a positive price shows the full price and the special
                        // price cut to int. Any other special case shows the saving after a prefix
                        // string.
                        if (recInfo.getStatus() == 2 && recInfo.getPrice() > 0) {//优惠
                            priceLayout.setVisibility(View.VISIBLE);
                            priceView.setText(recInfo.getAllPriceText() + context.getResources().getString(R.string.guli));//全文价格
                            variantView.setText((int) recInfo.getSpecialPrice() + context.getResources().getString(R.string.guli));//优惠价格
                        } else {
                            priceLayout.setVisibility(View.GONE);
                            variantView.setText(getResources().getString(R.string.monthlydetailheadview_9) + (int) recInfo.getSpecialSave() + context.getResources().getString(R.string.guli));
                        }
                    } else {//默认状态
                        recomView.setVisibility(View.GONE);
                        freeView.setVisibility(View.GONE);
                        priceLayout.setVisibility(View.GONE);
                        // The default case shows the type text in the author view's colors.
                        variantView.setText(recInfo.getType());
                        variantView.setTextColor(this.authorView.getTextColors());
                    }
                }

                // HTML items hide the free and special badges set above and show the html badge
                // instead.
                if (recInfo.getIsHtml() == 1) {
                    freeView.setVisibility(View.GONE);
                    recomView.setVisibility(View.GONE);
                    htmlView.setVisibility(View.VISIBLE);
                } else {
                    htmlView.setVisibility(View.GONE);
                }
                // The summary strips "§", then normalizes and formats the text, adds the "简介："
                // prefix and a trailing "...". getDetail must not be null, because replace is
                // called on it directly.
                setTextIfNotEmpty(detailView, "简介：" + HtmlUtil.formatText(TextNormalizer.normalizeText(recInfo.getDetail().replace("§", ""))) + "...");//摘要

                // A cached cover is set at once. Otherwise the URL goes into the tag so
                // onImageLoaded can match the view.
                if (recInfo.getImgSrc() != null && !"".equals(recInfo.getImgSrc())) {
                    Bitmap bitmap = imageLoader.getCachedBitmap(recInfo.getImgSrc());
                    if (bitmap != null) {
                        coverView.setImageBitmap(bitmap);
                    } else {
                        coverView.setTag(recInfo.getImgSrc());
                        pendingCovers.add(coverView);
                        imageLoader.loadImage(GlobalVar.bookCoverPath, recInfo.getImgSrc(), this);
                    }
                }
                //条目点击事件
                bookItemLayout.setOnClickListener(new RecInfoClickListener(context, recInfo, null));
                bookListLayout.addView(view);
            }
        } else {
            // An empty book list leaves only a heading: padding in pixels, text size in sp, and no
            // divider.
            titleView.setPadding(20, 20, 20, 0);
            titleView.setTextSize(15);//可能RecItem对应的数据是空数组
            titleDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Walks backwards so removing a match does not skip the next entry, and every view waiting on
     * the same URL gets the bitmap. A null bitmap leaves the queue as it is.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        if (bitmap != null) {
            for (int i = pendingCovers.size() - 1; i >= 0; i--) {
                ImageView coverView = pendingCovers.get(i);
                if (coverView.getTag().equals(tag)) {
                    AnimationUtil.showBitmap(coverView, bitmap);
                    pendingCovers.remove(coverView);
                }
            }
        }
    }

    private void setTextIfNotEmpty(TextView view, String text) {
        if (view == null || text == null || "".equals(text)) {
            return;
        }
        view.setText(text);
    }

    /**
     * Iterates over a copy so pendingCovers can shrink during the loop. Covers now in the cache
     * are set and dequeued, and the rest are requested again with the extra flag true. Any
     * exception is printed and swallowed.
     */
    @Override
    public void clear() {
        try {
            List<ImageView> list = new ArrayList<ImageView>();
            list.addAll(pendingCovers);
            for (int i = 0; i < list.size(); i++) {
                ImageView image = list.get(i);
                String iconUrl = (String) image.getTag();
                Bitmap bitmap = imageLoader.getCachedBitmap(iconUrl);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    pendingCovers.remove(image);
                } else {
                    imageLoader.loadImage(GlobalVar.bookCoverPath, iconUrl, this, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int getItemType() {
        // 13 is the style that BookSpecialListController maps to this view.
        return 13;
    }

    /**
     * An even pace gives one divider color and an odd pace the other. The controller's nextPace
     * returns 2, 3, 4 and so on, so consecutive sections alternate, starting with the even color.
     */
    public void setPace(int pace) {
        if (titleDivider != null) {
            if (pace % 2 == 0) {
                titleDivider.setBackgroundColor(Color.parseColor("#ffff9000"));
            } else {
                titleDivider.setBackgroundColor(Color.parseColor("#ff1daec7"));
            }
        }
    }
}
