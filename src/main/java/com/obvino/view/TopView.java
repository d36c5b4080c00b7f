package com.obvino.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.book.theme.ReaderTheme;

import jb.activity.mbook.R;

/**
 * Title bar: a back control (icon and title) on the left, a centre title, and a row of right
 * buttons (search, selector, setting, two custom slots, batch select). A search input with a clear
 * icon can take the centre. The back control finishes the activity given by setBaseActivity.
 */
public class TopView extends RelativeLayout implements View.OnClickListener {
    private Activity baseActivity;
    private LinearLayout backView;
    private ImageView backIcon;
    private TextView backTitle;
    private TextView leftTitle;
    private ImageView leftCustom;
    private TextView centerTitle;
    private EditText inputView;
    private ImageView clearImg;
    private LinearLayout rightButtons;
    private ImageView searchView;
    private ImageView selectorView;
    private ImageView settingView;
    private TextView custom1;
    private ImageView custom2;
    private ImageView batchSelectView;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.topview_bg);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.topview_height));
        int pad = dp(8);
        setPadding(pad, 0, pad, 0);

        LinearLayout left = row(context);
        left.setId(View.generateViewId());
        backView = row(context);
        backView.setId(R.id.topview_back);
        backIcon = icon(context, R.drawable.mb_topview_back);
        backTitle = text(context, 18);
        backView.addView(backIcon);
        backView.addView(backTitle);
        backView.setOnClickListener(this);
        leftCustom = icon(context, R.drawable.mb_topview_button);
        leftCustom.setId(R.id.fl_left_custom);
        leftCustom.setVisibility(GONE);
        leftTitle = text(context, 18);
        leftTitle.setVisibility(GONE);
        left.addView(backView);
        left.addView(leftCustom);
        left.addView(leftTitle);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.topview_height));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(left, lp);

        rightButtons = row(context);
        rightButtons.setId(R.id.topview_right);
        searchView = icon(context, R.drawable.mb_topview_search);
        selectorView = icon(context, R.drawable.mb_topview_button);
        settingView = icon(context, R.drawable.mb_topview_button);
        settingView.setId(R.id.fl_custom_2);
        custom1 = text(context, 15);
        custom1.setVisibility(GONE);
        custom2 = icon(context, R.drawable.mb_topview_button);
        custom2.setVisibility(GONE);
        batchSelectView = icon(context, R.drawable.mb_topview_check);
        batchSelectView.setVisibility(GONE);
        rightButtons.addView(searchView);
        rightButtons.addView(selectorView);
        rightButtons.addView(settingView);
        rightButtons.addView(custom1);
        rightButtons.addView(custom2);
        rightButtons.addView(batchSelectView);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.topview_height));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightButtons, lp);

        centerTitle = text(context, 18);
        centerTitle.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTitle, lp);

        LinearLayout input = row(context);
        input.setBackgroundResource(R.drawable.mb_input_box);
        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setBackgroundDrawable(null);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        input.addView(inputView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearImg = icon(context, R.drawable.mb_topview_clear);
        clearImg.setVisibility(GONE);
        input.addView(clearImg);
        input.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, left.getId());
        lp.addRule(LEFT_OF, R.id.topview_right);
        lp.addRule(CENTER_VERTICAL);
        addView(input, lp);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout row(Context context) {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    private TextView text(Context context, int sp) {
        TextView t = new TextView(context);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(getResources().getColor(R.color.topview_text));
        t.setSingleLine(true);
        t.setPadding(dp(4), 0, dp(4), 0);
        return t;
    }

    private ImageView icon(Context context, int res) {
        ImageView v = new ImageView(context);
        v.setImageResource(res);
        v.setScaleType(ImageView.ScaleType.CENTER);
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == backView && baseActivity != null) {
            baseActivity.finish();
        }
    }

    /**
     * The back control finishes this activity unless a caller sets its own click listener on
     * getBackView().
     */
    public void setBaseActivity(Activity activity) {
        this.baseActivity = activity;
    }

    public View getBackView() {
        return backView;
    }

    public void setBacktTitle(String title) {
        backTitle.setText(title);
    }

    public void setBacktTitle(int resId) {
        backTitle.setText(resId);
    }

    public void setBackIconVisibility(int visibility) {
        backIcon.setVisibility(visibility);
    }

    public void setBackTitleVisibility(int visibility) {
        backTitle.setVisibility(visibility);
    }

    public void setLeftTitle(int resId) {
        leftTitle.setText(resId);
        leftTitle.setVisibility(VISIBLE);
    }

    public View getViewLeftCustom() {
        return leftCustom;
    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String title) {
        centerTitle.setText(title);
        centerTitle.setVisibility(VISIBLE);
    }

    public void setCenterTitle(int resId) {
        setCenterTitle(getResources().getString(resId));
    }

    public void setCenterTitleVisibility(int visibility) {
        centerTitle.setVisibility(visibility);
    }

    public EditText getInputView() {
        return inputView;
    }

    public ImageView getClearImg() {
        return clearImg;
    }

    public void setInputViewVisibility(int visibility) {
        ((View) inputView.getParent()).setVisibility(visibility);
    }

    public void setRightButtomsVisibility(int visibility) {
        rightButtons.setVisibility(visibility);
    }

    public View getSearchView() {
        return searchView;
    }

    public void setSearchVisibility(int visibility) {
        searchView.setVisibility(visibility);
    }

    public void setSelcetorVisibility(int visibility) {
        selectorView.setVisibility(visibility);
    }

    public void setSettingVisbility(int visibility) {
        settingView.setVisibility(visibility);
    }

    public View getViewCustom1() {
        return custom1;
    }

    public void setCustom1String(String text) {
        custom1.setText(text);
        custom1.setVisibility(VISIBLE);
    }

    public void setCustom1Resource(int resId) {
        custom1.setText("");
        custom1.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        custom1.setVisibility(VISIBLE);
    }

    public View getViewCustom2() {
        return custom2;
    }

    public void setCustom2Resource(int resId) {
        custom2.setImageResource(resId);
        custom2.setVisibility(VISIBLE);
    }

    public View getBatchSelect() {
        return batchSelectView;
    }

    public ImageView getBatchSelectView() {
        return batchSelectView;
    }

    public void setBatchselectVisibility(int visibility) {
        batchSelectView.setVisibility(visibility);
    }

    /**
     * Applies the skin's bar background and search icon; a null drawable keeps the current one.
     */
    public void applySkin(Drawable background, Drawable searchDrawable) {
        if (background != null) {
            setBackgroundDrawable(background);
        }
        if (searchDrawable != null) {
            searchView.setImageDrawable(searchDrawable);
        }
    }

    /**
     * Colours the back control and titles with the reader theme's title colour.
     */
    public void setTheme(ReaderTheme theme) {
        backTitle.setTextColor(theme.titleColor);
        centerTitle.setTextColor(theme.titleColor);
        backIcon.setColorFilter(theme.titleColor);
    }
}
