/*
 * Feeds a comment ListView from one flat list holding hot comments first and newest comments
 * after, with newCommentStart marking where the newest section begins. getView uses that boundary
 * to show a section title on the first row of each section and to hide the divider on the last hot
 * row. One click listener, built in the constructor, serves both buttons of every row. Reply
 * buttons carry their CommentInfo as tag and agree buttons carry their row position. The login
 * flag captured at construction decides whether a click reaches the registered
 * CommentActionListener or only shows a toast. Agreeing updates the count on screen and in the
 * data, and mirrors it onto the same comment's copy in the other section; the public update
 * methods find comments by key and then refresh the list.
 */
package com.obvino.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.adapter.BaseBookAdapter;
import com.obvino.protocol.control.dataControl.BookComments;
import com.obvino.protocol.data.CommentInfo;
import com.obvino.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 书本介绍界面的评论ListView专用Adapter
 *
 */
@SuppressLint("InflateParams")
public class CommentAdapter extends BaseBookAdapter {

    /**
     * Title shown above the first hot comment, loaded from resources once in the constructor.
     */
    private String hotTitle;

    /**
     * 最新评论标题
     */
    private String newTitle;

    /**
     * Hot comments occupy indices from 0 up to newCommentStart and newest comments follow.
     * appendData only grows the newest section, so the boundary stays valid.
     */
    private List<CommentInfo> comments;

    private LayoutInflater inflater;

    /**
     * Shared by every row's reply and agree buttons. It tells them apart only by view id, so any
     * other id is treated as a reply.
     */
    private View.OnClickListener clickListener;

    /**
     * When null, reply clicks are ignored after the login check.
     */
    private CommentActionListener replyListener;

    /**
     * When null, an agree click still updates the count locally but nothing else is told.
     */
    private CommentActionListener agreeListener;

    /**
     * 显示最新评论的起始位置，小于这个位置的，都是热门评论
     */
    private int newCommentStart;

    /**
     * A single instance shared by all rows. onAgreeClicked chains zoomDownAnimation after it on
     * whichever button was clicked.
     */
    private Animation zoomUpAnimation;

    private Animation zoomDownAnimation;

    /**
     * logined is captured by the anonymous listener below, so the login state seen by clicks is
     * fixed for the adapter's lifetime.
     */
    public CommentAdapter(final Context context, BookComments bookComments,
                          final boolean logined) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        hotTitle = context
                .getString(R.string.introduction_text_comment_hot);
        newTitle = context.getString(R.string.introduction_text_comment_new);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Reply path: the cast relies on bind having stored the row's CommentInfo as the
                // reply button's tag.
                if (id != R.id.introduction_vpc_btn_agree) {
                    if (logined) {
                        onReplyClicked((Button) v, (CommentInfo) v.getTag());
                    } else {
                        // 未登陆，则提示先登陆
                        ToastUtils
                                .showToastResource(
                                        context,
                                        R.string.introduction_txt_comment_reply_login,
                                        Toast.LENGTH_SHORT);
                    }
                } else {
                    if (logined) {
                        // bind stores the row position as a boxed Integer on the agree button, so
                        // the comment is looked up fresh from the list.
                        int position = (Integer) v.getTag();
                        onAgreeClicked((Button) v, comments.get(position),
                                position);
                    } else {
                        // 未登陆，则提示先登陆
                        ToastUtils
                                .showToastResource(
                                        context,
                                        R.string.introduction_txt_comment_applaud_login,
                                        Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        zoomUpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.mb_zoom_up);
        zoomDownAnimation = AnimationUtils.loadAnimation(context,
                R.anim.mb_zoom_down);

        // Hot comments are added first so that newCommentStart equals their count. For example, 3
        // hot and 5 new comments give newCommentStart 3 and size 8. With null input the list stays
        // empty and newCommentStart stays 0.
        comments = new ArrayList<CommentInfo>();
        if (bookComments != null) {
            comments.addAll(bookComments.getHotComments());
            newCommentStart = comments.size();
            comments.addAll(bookComments.getComments());
        }

    }

    private void onReplyClicked(Button replyButton, CommentInfo info) {
        if (replyListener != null) {
            replyListener.onCommentAction(replyButton, info);
        }
    }

    /**
     * Counts one agree for the comment at this position. It updates the button text, the comment's
     * isGood and upCount, and any copy of the same key in the other section, then notifies
     * agreeListener.
     */
    private void onAgreeClicked(final Button agreeButton,
                                final CommentInfo info, final int position) {

        // Returning before setEnabled leaves the button state unchanged for comments without a
        // key.
        if (info.getKey() == 0) {
            // 没有key的评论不能点赞
            return;
        }

        // Disabled at once so the same comment cannot be agreed twice; bind keeps it disabled
        // afterwards because isGood becomes 0.
        agreeButton.setEnabled(false);

        // 更新评论的赞数数量
        agreeButton.startAnimation(zoomUpAnimation);
        // The listener on the shared animation is replaced on every agree click, so the chained
        // zoom-down always plays on the most recently clicked button.
        zoomUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                agreeButton.startAnimation(zoomDownAnimation);
            }
        });
        // The count is read back from the button text. When upCount is 0 the button shows a label
        // instead of a number, parsing fails and the count stays 0, so it becomes 1. Text "12"
        // becomes 13.
        int countNum = 0;
        try {
            countNum = Integer.parseInt(agreeButton.getText().toString());
        } catch (Exception e) {
        }
        countNum++;
        agreeButton.setText(countNum + "");
        // isGood 0 marks the comment as already agreed; bind enables the button only when isGood
        // is 1.
        info.setIsGood(0);
        info.setUpCount(countNum);

        // A hot row scans everything after it, covering the rest of the hot rows and all new rows.
        // A new row scans only the hot range. For example, position 1 with newCommentStart 3 scans
        // indices 2 to size-1. Only the first matching key is changed, and the list is refreshed
        // only when a match exists.
        if (position < newCommentStart) { // 热门评论也可能出现在最新评论中，要同时更新
            for (int i = position + 1; i < comments.size(); i++) {
                if (info.getKey() == comments.get(i).getKey()) {
                    CommentInfo needToChange = comments.get(i);
                    needToChange.setIsGood(0);
                    // The copy's own stored count is incremented rather than set to countNum, so
                    // it stays consistent with its own earlier value.
                    needToChange.setUpCount(needToChange.getUpCount() + 1);
                    notifyDataSetChanged();
                    break;
                }
            }
        } else { // 最新评论也可能出现在热门评论中，也要同时更新
            for (int i = 0; i < newCommentStart; i++) {
                if (info.getKey() == comments.get(i).getKey()) {
                    CommentInfo needToChange = comments.get(i);
                    needToChange.setIsGood(0);
                    needToChange.setUpCount(needToChange.getUpCount() + 1);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
        // Called after local state is updated, with the already-disabled button and the updated
        // comment.
        if (agreeListener != null) {
            agreeListener.onCommentAction(agreeButton, info);
        }
    }

    /**
     * 书本介绍页面的评论ListView专用Adapter的ViewHolder
     *
     */
    private class CommentViewHolder {
        private TextView titleText, userNameText, dateText, commentsText,
                levelText;

        private View divider;

        private Button replyButton;

        private Button agreeButton;

        private ImageView headIcon;

        private ImageView vipIcon;

        /**
         * Runs once per inflated row. Listeners are attached here and survive recycling; only the
         * tags set in bind change from row to row.
         */
        private CommentViewHolder(View rootView) {
            titleText = (TextView) rootView
                    .findViewById(R.id.introduction_vpc_tc_title);
            divider = rootView.findViewById(R.id.introduction_vpc_v_divider);
            headIcon = (ImageView) rootView
                    .findViewById(R.id.introduction_vpc_iv_head);
            commentsText = (TextView) rootView
                    .findViewById(R.id.introduction_vpc_tv_comments);
            replyButton = (Button) rootView
                    .findViewById(R.id.introduction_vpc_btn_reply);
            agreeButton = (Button) rootView
                    .findViewById(R.id.introduction_vpc_btn_agree);
            userNameText = (TextView) rootView
                    .findViewById(R.id.introduction_vpc_tv_username);
            dateText = (TextView) rootView
                    .findViewById(R.id.introduction_vpc_tv_date);
            levelText = (TextView) rootView
                    .findViewById(R.id.introduction_vpc_tv_level);
            vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip_user);
            // Long comment bodies are cut to five visible lines.
            commentsText.setMaxLines(5);

            replyButton.setOnClickListener(clickListener);
            agreeButton.setOnClickListener(clickListener);

        }

        /**
         * Tags are set first so that clicks on a recycled row resolve to this row's data. When
         * data is null, the views keep whatever the recycled row showed before.
         */
        private void bind(CommentInfo data, int position) {
            if (data != null) {
                replyButton.setTag(data);
                agreeButton.setTag(position);

                userNameText.setText(data.getMaskedUserName());
                commentsText
                        .setText(data.getCommentContent() == null ? ""
                                : data.getCommentContent());

                // Shows the first 16 characters of the publish time. A shorter or null value makes
                // substring throw, and the original value is kept. A null date is then shown as
                // empty text.
                String date = data.getPubTime();
                try {
                    date = date.substring(0, 16);
                } catch (Exception e) { // 长度不足时可能越界，保持原值
                }
                dateText.setText(date == null ? "" : date);
                // A count of 0 shows a label instead of a number; onAgreeClicked depends on this
                // when parsing the text.
                replyButton.setText(data.getCommentCount() == 0 ? replyButton
                        .getResources().getString(
                                R.string.introduction_txt_comment_reply)
                        : data.getCommentCount() + "");
                agreeButton.setText(data.getUpCount() == 0 ? agreeButton
                        .getResources().getString(
                                R.string.introduction_txt_comment_applaud)
                        : data.getUpCount() + "");
                // A missing level name is shown as "1".
                levelText.setText(data.getLevelName() == null ? "1" : data
                        .getLevelName());
                // Only isGood == 1 allows agreeing; 0 or any other value disables the button.
                if (data.getIsGood() == 1) {
                    agreeButton.setEnabled(true);
                } else {
                    agreeButton.setEnabled(false);
                }
                loadImage(headIcon, R.drawable.mb_dialog_icon, data.getImgSrc());
                // Clickability is reset on both branches because holders are reused across rows
                // with and without keys.
                if (data.getKey() == 0) {
                    // 没有key的评论不能点赞、回复
                    agreeButton.setClickable(false);
                    replyButton.setClickable(false);
                } else {
                    agreeButton.setClickable(true);
                    replyButton.setClickable(true);
                }
                if (data.getIsVip() == 1) {
                    setVipVisible(true);
                } else {
                    setVipVisible(false);
                }
            }
        }

        private void setVipVisible(boolean visible) {
            if (visible) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
        }

        /**
         * 设置标题可见性
         *
         * @param visible true 则标题可见，false则不可见
         * @param text    标题内容
         */
        private void setTitle(boolean visible, String text) {
            if (visible) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(text);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }

        /**
         * 设置分割线的可见性
         *
         * @param visible true 则可见，false则占位不可见
         */
        private void setDividerVisible(boolean visible) {
            // INVISIBLE rather than GONE keeps the row height the same whether or not the divider
            // shows.
            if (visible) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 给指定评论增加评论数
     *
     * @param key   评论的key值
     * @param count 增加的评论数
     */
    public void addReplyCount(long key, int count) {
        // Adds count to the first comment with this key only. The list is refreshed even when no
        // key matches.
        for (CommentInfo commentInfo : comments) {
            if (commentInfo.getKey() == key) {
                commentInfo.setCommentCount(commentInfo.getCommentCount()
                        + count);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 增加热度
     *
     * @param key 评论的key值
     */
    public void increaseApplaud(long key) {
        // Stops at the first match, so when a comment sits in both sections only the hot copy,
        // which comes earlier, is changed.
        for (CommentInfo commentInfo : comments) {
            if (commentInfo.getKey() == key) {
                commentInfo.setIsGood(0);
                commentInfo.setUpCount(commentInfo.getUpCount() + 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 减少热度
     *
     * @param key 评论的key值
     */
    public void decreaseApplaud(long key) {
        // There is no break, so every comment with this key in either section is set back to
        // isGood 1 and loses one from upCount.
        for (CommentInfo commentInfo : comments) {
            if (commentInfo.getKey() == key) {
                commentInfo.setIsGood(1);
                commentInfo.setUpCount(commentInfo.getUpCount() - 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The standard recycling pattern: a new row gets a holder stored in its tag, and a reused
        // row reads the holder back.
        CommentViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.mb_introduction_vpc_commentitem, null);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // 有热门评论时第一项显示热门标题，最新评论的第一项显示最新标题
        if (position == 0 && newCommentStart > 0) {
            // With newCommentStart 3 and size 8, row 0 gets the hot title and row 3 the new title.
            // With no hot comments, row 0 meets the second condition and gets the new title
            // instead.
            holder.setTitle(true, hotTitle);
        } else if (position == newCommentStart
                && comments.size() - newCommentStart > 0) {
            holder.setTitle(true, newTitle);
        } else {
            holder.setTitle(false, null);
        }
        // 最后一条热门评论在最新评论标题前不显示分割线
        if (position == newCommentStart - 1
                && comments.size() - newCommentStart > 0) {
            // With newCommentStart 3 and new comments present, row 2 hides its divider. With no
            // new comments, every row shows one.
            holder.setDividerVisible(false);
        } else {
            holder.setDividerVisible(true);
        }

        holder.bind(comments.get(position), position);

        return convertView;
    }

    /**
     * 设置数据源
     *
     * @param bookComments 所包含的评论内容
     */
    public void setData(BookComments bookComments) {
        // Rebuilds the list and recomputes the boundary with the same hot-then-new order as the
        // constructor.
        this.comments.clear();
        if (bookComments != null) {
            this.comments.addAll(bookComments.getHotComments());
            newCommentStart = comments.size();
            this.comments.addAll(bookComments.getComments());
        }
        notifyDataSetChanged();
    }

    /**
     * 在书籍评论列表后面追加评论
     */
    public void appendData(BookComments bookComments) {
        if (bookComments != null) {
            // Only the newest comments are appended; hot comments in the input are ignored and
            // newCommentStart is unchanged.
            this.comments.addAll(bookComments.getComments());
        }
        notifyDataSetChanged();
    }

    /**
     * 设置赞按钮监听器
     *
     * @param listener 监听器
     */
    public void setOnAgreeButtonClickListener(CommentActionListener listener) {
        this.agreeListener = listener;
    }

    /**
     * 设置回复按钮监听器
     *
     * @param listener 监听器
     */
    public void setOnReplyButtonClickListener(CommentActionListener listener) {
        this.replyListener = listener;
    }

    /**
     * 回复、赞按钮监听
     */
    interface CommentActionListener {

        /**
         * Receives the clicked button and the comment it belongs to.
         */
        public void onCommentAction(Button button, CommentInfo data);
    }
}
