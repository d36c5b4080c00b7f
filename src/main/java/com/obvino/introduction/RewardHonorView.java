/*
 * Shows a reward leaderboard: a line with the total reward count, where only the number is
 * highlighted, above a ListView of reward entries. The list ignores touch and is advanced by a
 * Timer every three seconds instead. init inflates the layout, loads strings, seeds the list with
 * a single "nobody rewarded" placeholder and starts the timer. requestRewards sends a JSON
 * request. onResult posts parsing to the main-looper handler, which builds a RewardResponse from
 * the top and last arrays and updates the count and the adapter. The same handler receives the
 * timer's messages and scrolls the list, so every view change happens on the main thread.
 * cancelTimers stops the scrolling, and a cancelled Timer cannot be scheduled again.
 */
package com.obvino.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.adapter.CommonAdapter;
import jb.activity.mbook.widget.adapter.CommonViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏光荣榜
 *
 */
public class RewardHonorView extends FrameLayout implements
        ResultCallback {
    /**
     * Handed to the adapter in init; it initially holds only the placeholder entry.
     */
    private List<RewardEntry> rewardItems = new ArrayList<RewardEntry>();
    /**
     * One span instance, reused both for the count line and for every entry's money text.
     */
    private ForegroundColorSpan highlightSpan = null;
    private String guliText = "", rewardedCountText, iWantRewardText,
            onceText, rewardText;
    private ListView rewardList;
    /**
     * Index of the row the auto-scroll last moved to the top; only the handler changes it.
     */
    private int scrollPosition;
    private TextView rewardCountView;
    private RewardAdapter rewardAdapter;
    private View iWantRewardView;

    public RewardHonorView(Context context) {
        super(context);
        init();
    }

    public RewardHonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: the strings and the span must be loaded before setRewardCount and the adapter
     * use them.
     */
    protected void init() {
        inflate(getContext(), R.layout.mb_book_introdution_reward_honor_layout,
                this);
        highlightSpan = new ForegroundColorSpan(getResources().getColor(
                R.color._FFFC775D));
        rewardedCountText = getResources().getString(
                R.string.introduction_rewarded_count);
        iWantRewardText = getResources().getString(
                R.string.introduction_i_want_reward);
        onceText = getResources().getString(R.string.once);
        rewardText = getResources().getString(R.string.reward);
        guliText = getResources().getString(R.string.guli);
        rewardCountView = (TextView) findViewById(R.id.reward_count);
        iWantRewardView = findViewById(R.id.want_reward);
        // Shows a zero count until a response arrives. This needs rewardedCountText, onceText and
        // highlightSpan loaded above.
        setRewardCount(0);
        // The placeholder has an empty id and money 0. The money column stays empty and
        // getMaskedName returns the tip text unchanged.
        rewardItems.add(new RewardEntry("", getResources().getString(
                R.string.introduction_nobady_rewarded_tip), 0, ""));
        rewardList = (ListView) findViewById(R.id.reward_list);
        rewardList.setDividerHeight(1);
        rewardList.setDivider(getResources().getDrawable(
                R.drawable.mb_book_introduction_want_reward_divider));
        rewardAdapter = new RewardAdapter(getContext(), rewardList,
                rewardItems, R.layout.mb_book_introdution_reward_honor_listitem);
        rewardList.setAdapter(rewardAdapter);
        // 禁止列表滚动
        rewardList.setOnTouchListener(new View.OnTouchListener() {
            // Consuming every touch event stops the user from scrolling or tapping the list,
            // leaving the timer as the only thing that moves it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 自动滚动
        timer.schedule(autoScrollTask, 0, FIRST_PLAY);
    }

    /**
     * 请求打赏信息
     */
    public void requestRewards(int gid) {
        // 4643：书籍打赏信息的协议号
        ApiRequest request = new ApiRequest(4643);
        // Results come back through this view's ResultCallback methods, and the body is parsed as
        // JSON.
        request.setCallback(this);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.addParam("bookid", gid);
        request.start();
    }

    public void setRewardCount(int rewardedCount) {
        // Only the number is highlighted: with count 25, the span runs from the end of
        // rewardedCountText to the start of onceText, covering exactly "25".
        String text = rewardedCountText + rewardedCount + onceText;
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(highlightSpan, rewardedCountText.length(),
                text.length() - onceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardCountView.setText(spanText);
    }

    protected void cancelTimers() {
        // A cancelled Timer cannot be reused, so auto-scroll does not resume after this call.
        timer.cancel();
        autoScrollTask.cancel();
    }

    /**
     * Expects an object with rewardcount and the arrays top and last. A missing array makes
     * getJSONArray throw, and onResult then leaves the view unchanged. Top entries come before
     * last entries in a single list.
     */
    private class RewardResponse {
        private int rewardCount;
        private List<RewardEntry> rewardEntries = new ArrayList<RewardHonorView.RewardEntry>();

        RewardResponse(String jsonContent) throws JSONException {
            JSONObject responseObject = new JSONObject(jsonContent);
            rewardCount = JsonHelper.getInt("rewardcount", responseObject);
            JSONArray topArray = responseObject.getJSONArray("top");
            JSONArray lastArray = responseObject.getJSONArray("last");
            parseRewards(topArray);
            parseRewards(lastArray);
        }

        private void parseRewards(JSONArray rewardArray) throws JSONException {
            int count = rewardArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject rewardObject = rewardArray.getJSONObject(i);
                if (rewardObject == null)
                    continue;
                RewardEntry reward = new RewardEntry();
                reward.userId = JsonHelper.getString("ggid", rewardObject);
                reward.nickname = JsonHelper.getString("username",
                        rewardObject);
                reward.rewardMoney = JsonHelper.getInt("givemoney",
                        rewardObject);
                reward.timeTip = JsonHelper.getString("timetip",
                        rewardObject);
                rewardEntries.add(reward);
            }
        }

        private List<RewardEntry> getRewardEntries() {
            return rewardEntries;
        }
    }

    /**
     * An inner (non-static) class, so entries read the outer view's strings and highlight span.
     */
    class RewardEntry {
        private String userId = "", nickname = "";
        private int rewardMoney = 0;
        private String timeTip = "";
        private SpannableString moneySpan = null;
        private String maskedName = "";

        public RewardEntry() {
        }

        public RewardEntry(String userId, String nickname, int rewardMoney,
                           String timeTip) {
            this.userId = userId;
            this.nickname = nickname;
            this.rewardMoney = rewardMoney;
            this.timeTip = timeTip;
        }

        /**
         * Rebuilt on every call. Money 0 or less returns null, which convert shows as empty text.
         * With money 50 the text is rewardText + "50" + guliText, and only "50" is highlighted.
         */
        private SpannableString buildMoneySpan() {
            if (rewardMoney <= 0) {
                return null;
            }
            String text = rewardText + rewardMoney + guliText;
            moneySpan = new SpannableString(text);
            moneySpan.setSpan(highlightSpan, rewardText.length(), text.length()
                            - guliText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return moneySpan;
        }

        /**
         * When the entry's id equals the logged-in user's trimmed number and a non-blank local
         * nickname exists, that nickname is shown instead of the server name.
         */
        public String getDisplayName() {
            if (GlobalVar.getGGNum() != null
                    && GlobalVar.getGGNum().trim().equals(userId)
                    && GlobalVar.nickName != null
                    && !GlobalVar.nickName.trim().equals("")) {
                // 当前登录用户优先显示本地昵称
                return GlobalVar.nickName.trim();
            }
            return nickname;
        }

        /**
         * 遮罩用户名
         *
         * @return 遮罩后的用户名
         */
        public String getMaskedName() {
            // With userId "1234567890" (10 characters), substring(4, 7) is "567", so a name
            // "u1234567890" becomes "u1234**890". The result is cached in maskedName after the
            // first call.
            String name = getDisplayName();
            if (name.contains(userId) && userId.length() > 8) {
                // 用户名包含ID，才替换，并且ID必须多于8位，对于小于等于8位的ID，不遮罩
                if (maskedName != null && !maskedName.equals("")) {
                    return maskedName;
                }
                maskedName = name.replace(
                        userId.substring(4, userId.length() - 3), "**");
                return maskedName;
            }
            return name;
        }

        public String getTimeTip() {
            return timeTip;
        }

    }

    private class RewardAdapter extends CommonAdapter<RewardEntry> {

        public RewardAdapter(Context context, ListView listView,
                             List<RewardEntry> data, int layoutId) {
            super(context, listView, data, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, RewardEntry entry) {
            // Column t1 gets the masked name, t2 the highlighted money text (empty when null), and
            // t3 the time tip.
            holder.setText(R.id.t1, entry.getMaskedName());
            SpannableString moneySpan = entry.buildMoneySpan();
            ((TextView) holder.getView(R.id.t2)).setText(moneySpan == null ? ""
                    : moneySpan);
            holder.setText(R.id.t3, entry.getTimeTip());
        }
    }

    /**
     * Only onResult updates the view. After the other callbacks, the placeholder row and the zero
     * count remain.
     */
    @Override
    public void onNoNetwork(ApiRequest request) {
    }

    @Override
    public void onResult(ApiRequest request, BaseControl baseControl) {
        // An empty or missing response body leaves the current display untouched.
        final NamedControl control = (NamedControl) baseControl;
        if (control == null || control.getText() == null
                || control.getText().equals(""))
            return;
        // The Thread object is only used as a Runnable and is never started; its run executes on
        // the main looper through the handler.
        handler.post(new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    RewardResponse response = new RewardResponse(
                            control.getText());
                    setRewardCount(response.rewardCount);
                    // The parsed entries go to the adapter, and parse errors are only printed.
                    rewardAdapter.setData(response.getRewardEntries(), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onSuccess(ApiRequest request) {
    }

    @Override
    public void onError(ApiRequest request) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * 获取“我要打赏”视图
     *
     * @return View
     */
    public View getIWantRewardView() {
        return iWantRewardView;
    }

    /**
     * 自动滚动
     */
    private final long FIRST_PLAY = 3000; // 自动滚动间隔
    /**
     * Field initializers run before the constructor body, so the timer, task and handler already
     * exist when init schedules the task. It first runs immediately and then every FIRST_PLAY
     * milliseconds.
     */
    private Timer timer = new Timer();
    private AutoScrollTask autoScrollTask = new AutoScrollTask();

    private class AutoScrollTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread and only sends a message, so scrolling happens on the main
            // looper.
            handler.sendEmptyMessage(0);
        }

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // With two rows or fewer there is nothing to scroll. The placeholder-only list stops
            // here.
            if (rewardAdapter.getCount() <= 2) {
                return;
            }
            // With 6 rows the top row moves through 1, 2, 3 and 4 and then jumps back to 0 without
            // animation.
            if (scrollPosition >= rewardAdapter.getCount() - 2) // 只剩最后一页时，回到开头
            {
                scrollPosition = 0; // 回到0
                rewardList.setSelection(scrollPosition);
                return;
            }
            scrollPosition++;

            // From API 11 the list scrolls smoothly over SMOOTH_SCROLL_TIME milliseconds; older
            // versions jump straight to the row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // android3.0以上才有平顺滚动效果
                smoothScrollToPosition();
            } else {
                rewardList.setSelection(scrollPosition);
            }

        }

        /**
         * 平顺滚动到某个位置,android3.0以上才有作用
         */
        @SuppressLint("NewApi")
        private void smoothScrollToPosition() {
            rewardList.smoothScrollToPositionFromTop(scrollPosition, 0,
                    SMOOTH_SCROLL_TIME);

        }
    };
    private final int SMOOTH_SCROLL_TIME = 300; // 平顺滚动需要时间
}
