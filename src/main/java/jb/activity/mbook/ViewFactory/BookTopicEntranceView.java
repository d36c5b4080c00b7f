/*
 * Fills a home-page topic card from one recommendation item: the card shows the topic's title,
 * description, post count, tag labels and cover, plus one recommended comment with its author,
 * text, relative time, praise count and avatar. Images come from the shared ExecutorImageLoader. A
 * cached bitmap is shown at once; otherwise the ImageView is tagged with its URL, queued in
 * pendingImages, and filled in when onImageLoaded receives that URL. Clicking the card or any tag
 * label opens the stored recInfo through the RecViewFactory singleton. initView must have run
 * before setData, because it binds every child view and the loader.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.view.BookListLabelItemView;
import com.obvino.view.CircularImage;
import com.obvino.view.LabelWrapLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jb.activity.mbook.R;
import jb.activity.mbook.business.topic.TopicComment;

import org.json.JSONObject;

/**
 * 专题入口视图，作为专题入口显示在首页。setData() 先校验传入的推荐项，取出其中第一个 RecInfo，
 * 调用 setTopicData() 填充专题信息、setTopicCommentModel() 填充评论内容，再为容器设置点击监听，
 * 并根据时间视图是否显示调整底部分割线的位置。
 */
public class BookTopicEntranceView extends FrameLayout implements
        View.OnClickListener, ImageLoader.ImageLoadListener {
    private TextView titleView, contentView, countView;
    private ImageView entranceImage;
    private LabelWrapLayout labelLayout;
    private CircularImage headImage;
    private TextView nameView, commentTextView, timeView, praiseView, commentView;
    private ImageLoader imageLoader;
    /**
     * ImageViews still waiting for an asynchronous load. Each one is tagged with its URL so the
     * loader callback can find it, and an entry leaves the list only when its bitmap arrives.
     */
    private ArrayList<ImageView> pendingImages;
    private RecViewFactory opener;
    private Context context;
    /**
     * The RecInfo stored by the last successful setData and opened by onClick; it stays null until
     * setData gets a usable item.
     */
    private RecInfo recInfo;
    private View bottomLine;

    public BookTopicEntranceView(Context context) {
        this(context, null);
    }

    public BookTopicEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookTopicEntranceView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the card layout into this FrameLayout and keeps a reference to each child view. It
     * also takes the shared image loader and the factory used to open items on click.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.item_book_topic_entrance, this);
        entranceImage = (ImageView) this.findViewById(R.id.entrance_imv);
        titleView = (TextView) this.findViewById(R.id.entrance_title_tv);
        contentView = (TextView) this.findViewById(R.id.entrance_content_tv);
        countView = (TextView) this.findViewById(R.id.entrance_count_tv);
        labelLayout = (LabelWrapLayout) this
                .findViewById(R.id.entrance_label_lwl);
        headImage = (CircularImage) this.findViewById(R.id.entrance_head_imv);
        nameView = (TextView) this.findViewById(R.id.entrance_name_tv);
        commentTextView = (TextView) this
                .findViewById(R.id.entrance_comment_text_tv);
        timeView = (TextView) this.findViewById(R.id.entrance_time_tv);
        praiseView = (TextView) this.findViewById(R.id.entrance_praise_tv);
        commentView = (TextView) this.findViewById(R.id.entrance_comment_tv);
        bottomLine = this.findViewById(R.id.bottom_line);
        imageLoader = ExecutorImageLoader.getInstance();
        pendingImages = new ArrayList<ImageView>();
        opener = RecViewFactory.getInstance();
    }

    public void setData(RecItem recItem) {
        // With no item, no RecInfo list or an empty list, the method returns without touching any
        // view, so the card keeps whatever it showed before.
        if (recItem == null || recItem.getRecInfos() == null
                || recItem.getRecInfos().size() <= 0) {
            return;
        }
        recInfo = recItem.getRecInfos().get(0);
        if (recInfo == null) {
            return;
        }
        setTopicData(recInfo);
        setTopicCommentModel(recInfo.getRecommendComment());
        this.findViewById(R.id.entrance_rlly).setOnClickListener(this);
        // timeView is GONE only when the item has no comment JSON. In that case the 1-pixel
        // divider goes below the cover image instead of below the time, with a 32-pixel top margin
        // either way. An INVISIBLE time view (comment present but time empty) matches neither
        // branch and leaves the divider's layout params unchanged.
        if (timeView.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0, 32, 0, 0);
            params.addRule(RelativeLayout.BELOW, timeView.getId());
            bottomLine.setLayoutParams(params);
        } else if (timeView.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0, 32, 0, 0);
            params.addRule(RelativeLayout.BELOW, entranceImage.getId());
            bottomLine.setLayoutParams(params);
        }
    }

    /**
     * Keeps the first 4 and last 3 characters and puts "**" in place of the middle. For example,
     * "abcdefghij" has the middle "efg" and becomes "abcd**hij". replace() swaps every copy of the
     * middle text, not just the one in the middle. A null or empty name, or one of seven or fewer
     * characters, gives eight asterisks.
     */
    public String maskText(String nickname) {
        StringBuilder builder;
        if (!TextUtils.isEmpty(nickname) && nickname.length() > 7) {
            builder = new StringBuilder(nickname);
            String originName = nickname.subSequence(4, nickname.length() - 3)
                    .toString();
            return builder.toString().replace(originName, "**");
        }
        return "********";
    }

    /**
     * 加载图片
     */
    private void loadImage(String url, ImageView image) {
        // An empty URL, a missing loader or a missing view loads nothing.
        if (TextUtils.isEmpty(url) || imageLoader == null || image == null) {
            return;
        }
        Bitmap bitmap = imageLoader.getCachedBitmap(url);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            // The URL tag is what onImageLoaded compares against. The load reads from the
            // GlobalVar.bookCoverPath directory and reports back to this view.
            image.setTag(url);
            pendingImages.add(image);
            imageLoader.loadImageFromDisk(GlobalVar.bookCoverPath, url, this);

        }
    }

    /**
     * 渲染话题数据
     *
     * @param recInfo 推荐资源
     */
    private void setTopicData(RecInfo recInfo) {
        // An empty name or description hides its view with INVISIBLE, so the view still takes up
        // space in the layout.
        if (!TextUtils.isEmpty(recInfo.getName())) {
            titleView.setText(recInfo.getName());
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(recInfo.getDescription())) {
            contentView.setText(recInfo.getDescription());
        } else {
            contentView.setVisibility(View.INVISIBLE);
        }
        countView.setText("帖子数 : " + recInfo.getComCount());
        if (recInfo.getTags() != null) {
            for (String str : recInfo.getTags()) {
                // Labels are added only while the layout holds fewer than two children, so at most
                // the first two non-empty tags are shown. Labels left over from an earlier call
                // count toward that limit. Each label's click goes to onClick, which opens the
                // topic.
                if (labelLayout.getChildCount() < 2) {
                    if (str != null && !str.equals("")) {
                        BookListLabelItemView itemView = new BookListLabelItemView(
                                getContext());
                        itemView.setTopicStyle(true);
                        itemView.setLabe(str);
                        itemView.setOnClickListener(this);
                        labelLayout.addView(itemView);
                    }
                }
            }
        }
        // 加载图片
        loadImage(recInfo.getImgSrc(), entranceImage);
    }

    private void setTopicCommentModel(String json) {
        // The comment arrives as a JSON string. When it is empty, every comment view is set to
        // GONE, which is the state setData checks on timeView. If parsing throws, the error is
        // printed and views set before the failure keep their new values.
        if (!TextUtils.isEmpty(json)) {
            try {
                TopicComment comment = new TopicComment(new JSONObject(json));
                // A non-empty userName is shown as it is; otherwise the nickname is shown masked
                // by maskText, and with neither name the name view is made INVISIBLE.
                if (!TextUtils.isEmpty(comment.getUserName())) {
                    nameView.setText(comment.getUserName());
                } else {
                    String nickName = comment.getNickName();
                    if (!TextUtils.isEmpty(nickName)) {
                        nameView.setText(maskText(nickName));
                    } else {
                        nameView.setVisibility(View.INVISIBLE);
                    }
                }
                if (!TextUtils.isEmpty(comment.getContent())) {
                    commentTextView.setText(comment.getContent());
                } else {
                    commentTextView.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(comment.getTime())) {
                    timeView.setText(formatTime(comment.getTime()));
                } else {
                    timeView.setVisibility(View.INVISIBLE);
                }
                praiseView.setText(comment.getPraiseCount() + "");
                loadImage(comment.getHeadImage(), headImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            headImage.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            commentTextView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            praiseView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // Only the first pending view whose tag equals the URL gets the bitmap and is removed.
        // Returning right after the remove ends the loop, so a second view waiting on the same URL
        // stays in the list.
        if (bitmap == null || pendingImages == null) {
            return;
        }
        for (ImageView image : pendingImages) {
            if (image.getTag().equals(url)) {
                image.setImageBitmap(bitmap);
                pendingImages.remove(image);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (opener != null) {
            opener.openRecInfo(context, recInfo);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * 将时间转换成n天前/n小时前/n分钟前/n秒前格式
     */
    private String formatTime(String date) {
        // The buffer starts as "未知", and that text is returned when the date cannot be parsed.
        StringBuffer result = new StringBuffer("未知");
        try {
            // The pattern is parsed with the device's default time zone, so the comment time is
            // read as local time.
            Date userDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(date);
            Date nowDate = new Date();
            // Each span holds only what is left after the larger units are taken out. For timeSpan
            // 90,061,000 ms: daySpan 1, hourSpan 25−24=1, minuteSpan 1501−1440−60=1, secondSpan
            // 90061−86400−3600−60=1, so the result is "1天前".
            long timeSpan = nowDate.getTime() - userDate.getTime();
            long daySpan = timeSpan / (24 * 60 * 60 * 1000);
            long hourSpan = timeSpan / (60 * 60 * 1000) - 24 * daySpan;
            long minuteSpan = timeSpan / (60 * 1000) - 24 * 60 * daySpan - 60
                    * hourSpan;
            long secondSpan = timeSpan / 1000 - 24 * 60 * 60 * daySpan - 60
                    * 60 * hourSpan - 60 * minuteSpan;
            Logger.log("TimeSpan", "timeSpan : " + timeSpan + "\ndaySpan : "
                    + daySpan + "\nhourSpan : " + hourSpan + "\nminuteSpan : "
                    + minuteSpan + "\nsecoundSpan : " + secondSpan);
            // Only the largest unit above zero is shown. A time in the future makes every span
            // zero or negative and falls through to "刚刚".
            if (daySpan <= 0) {
                if (hourSpan <= 0) {
                    if (minuteSpan <= 0) {
                        if (secondSpan <= 0) {
                            result.delete(0, result.length());
                            result.append("刚刚");
                        } else {
                            result.delete(0, result.length());
                            result.append((int) secondSpan);
                            result.append("秒前");
                        }
                    } else {
                        result.delete(0, result.length());
                        result.append((int) minuteSpan);
                        result.append("分钟前");
                    }
                } else {
                    result.delete(0, result.length());
                    result.append((int) hourSpan);
                    result.append("小时前");
                }
            } else {
                result.delete(0, result.length());
                result.append((int) daySpan);
                result.append("天前");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result.toString();
        }
        return result.toString();
    }
}
