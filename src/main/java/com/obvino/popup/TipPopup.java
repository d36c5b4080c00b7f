/*
 * Builds a tip bubble, a scrolling text box with an arrow image, and shows it in a PopupWindow
 * next to a target span. The constructor puts the bubble on the side of the target with more room
 * and picks the matching arrow. onMeasure sizes it to its text within screen width and a third of
 * screen height; onLayout aims the arrow at anchorX; onSizeChanged moves the window so the bubble
 * meets the anchor and stays on screen. In click mode 1, tapping the text opens the note for the
 * URL given to setOutx and closes the tip.
 */
package com.obvino.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvino.database.BookManager;
import com.obvino.notes.NotesDialog;
import com.obvino.util.DensityUtil;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class TipPopup extends ViewGroup implements View.OnClickListener{
	private PopupWindow popupWindow;
	/**
	 * BOTTOM puts the arrow at the bubble's bottom, so the bubble sits above the target; TOP is
	 * the reverse.
	 */
	public static int POSITION_BOTTOM = 1;
	public static int POSITION_TOP = 2;
	private Context context;
	/**
	 * Set in the constructor to screen width and a third of screen height.
	 */
	private int maxWidth = 0;
	private int maxHeight = 0;
	/**
	 * Computed by onMeasure, arrow height included, and read by onLayout.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	private TextView textView;
	private ScrollView scrollView;
	private ImageView arrowView;
	private android.view.ViewGroup.LayoutParams arrowParams;
	/**
	 * anchorX is the target's left edge; anchorY is its top when the bubble goes above it, its
	 * bottom otherwise.
	 */
	private int anchorX;
	private int anchorY;
	private int position = POSITION_TOP;
	// 显示在屏幕上的宽、高
	private int screenWidth;
	private int screenHeight;
	private int padding;
	private String outUrl;
	/**
	 * Held per instance and set by the constructor.
	 */
	private int clickMode = 0;
	
	public TipPopup(Context context,float left, float top, float bottom, String tip, int click) {
		super(context);
		clickMode = click;
		this.context = context;
		textView = new TextView(context);
		scrollView = new ScrollView(context);
		arrowView = new ImageView(context);
		arrowParams = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		maxWidth = screenWidth;
		maxHeight = screenHeight / 3;

		// E.g. screen height 1920, target top 1200 and bottom 1260: 1200 > 660, so the bubble goes
		// above with anchorY 1200.
		if((int)top > screenHeight -  (int)bottom) {
			position = this.POSITION_BOTTOM;
			anchorY = (int)top;
			arrowView.setImageResource(R.drawable.mb_tip_popup_bottom);
		} else {
			position = this.POSITION_TOP;
			anchorY = (int)bottom;
			arrowView.setImageResource(R.drawable.mb_tip_popup_top);
		}

		 anchorX = (int)left;
		 padding = DensityUtil.dpToPx(this.context, 8);

		arrowView.setLayoutParams(arrowParams);
		
		scrollView.setBackgroundResource(R.drawable.mb_tip_popup_bg);
		scrollView.setPadding(padding, padding, padding, padding);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);
		textView.setText(tip);
		textView.setTextColor(this.textView.getResources().getColor(R.color.popuptip_textcolor));
		textView.setTextSize(16);
		// Only click mode 1 makes the text open a note.
		if (clickMode == 1) {
			textView.setOnClickListener(this);
		}
		scrollView.addView(textView);

		this.addView(scrollView);
		this.addView(arrowView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent constraints are ignored; both children are measured unbounded first to get their
		// natural size.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		arrowView.measure(widthMeasureSpec, heightMeasureSpec);
		int arrowHeight = arrowView.getMeasuredHeight();

		scrollView.measure(widthMeasureSpec, heightMeasureSpec);
		contentWidth = scrollView.getMeasuredWidth();
		contentHeight = scrollView.getMeasuredHeight() + arrowHeight;

		// Text wider than the screen is wrapped to screen width minus padding and measured again
		// for its wrapped height.
		if(contentWidth > maxWidth) {
			textView.setWidth(maxWidth - (padding * 2));
			scrollView.measure(maxWidth, heightMeasureSpec);
			contentWidth = maxWidth;
			contentHeight = scrollView.getMeasuredHeight() + arrowHeight;
		}

		// Height is capped; the ScrollView lets longer text scroll inside it.
		if(contentHeight > maxHeight) {
			contentHeight = maxHeight;
		}

		setMeasuredDimension(contentWidth, contentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int arrowHeight = arrowView.getMeasuredHeight();
		int arrowWidth = arrowView.getMeasuredWidth();

		int l_arrow = 0;
		int distance = contentWidth / 2;
		
		int r_arrow = 0;
		int margin = DensityUtil.dpToPx(this.context, 5);

		// Arrow offset inside the bubble matches where onSizeChanged puts the window: screen 1080,
		// bubble 600, anchorX 1000 gives 600 - 80 - arrowWidth/2, which lands the arrow centre at
		// 1000 once the window sits at x 480.
		if(anchorX > screenWidth / 2) {
			if (screenWidth - anchorX < contentWidth / 2) {
				r_arrow = contentWidth - (screenWidth - anchorX) - arrowWidth/2;
			} else {
				r_arrow = contentWidth / 2 - arrowWidth/2;
			}
			l_arrow = r_arrow;
		}
		else if(anchorX < contentWidth / 2) {
			l_arrow = anchorX - arrowWidth/2;
			r_arrow = l_arrow;
		} else {
			r_arrow = contentWidth / 2 - arrowWidth/2;
			l_arrow = r_arrow;
		}

		// The text box overlaps the arrow by a 5 dp margin so the two join, with the arrow above
		// for TOP and below for BOTTOM.
		if(this.position == this.POSITION_TOP) {
			this.arrowView.layout(l + l_arrow, t, l_arrow + arrowWidth, arrowHeight);
			this.scrollView.layout(l, arrowHeight - margin, contentWidth,
					contentHeight - margin);
		} else {
			this.scrollView.layout(l, t + margin, contentWidth,
					contentHeight - arrowHeight + margin);
			this.arrowView.layout(l + l_arrow, contentHeight - arrowHeight
					, r_arrow + arrowWidth, contentHeight);
		}
	}

	public void setText(String tip) {
		if (textView != null) {
			textView.setText(tip);
		}
	}

	/**
	 * Replaces the click handler, including the one set for click mode 1.
	 */
	public void setTextViewClickListener(OnClickListener listener) {
		if (textView != null) {
			textView.setOnClickListener(listener);
		}
	}

	public void show() {
		// The initial dropdown offset is corrected by onSizeChanged once the bubble's size is
		// known.
		popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(((Activity) context).findViewById(android.R.id.content), 
				anchorX, anchorY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Centres the window on anchorX unless that would cross an edge: near the right it sits
		// flush with the screen edge (screen 1080, w 600, anchorX 1000 gives x 480), near the left
		// it starts at 0.
		int x = 0;
		int distance = w / 2;
		if(anchorX > screenWidth / 2) {
			int r_arrow = screenWidth - anchorX;
			if (r_arrow < distance) {
				x = anchorX + r_arrow - w;
			} else {
				x = anchorX - distance;
			}
		}
		else if(anchorX < distance) {
			x= 0;
		} else {
			x = anchorX - distance;
		}

		int y = 0;
		// Above the target the window's bottom meets anchorY; below, its top does.
		if(this.position == this.POSITION_BOTTOM) {
			y = anchorY - h;
		} else {
			y = anchorY;
		}

		// Before show there is no window to move.
		if (popupWindow != null) {
			popupWindow.update(x, y, w, h);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setOutx(String url) {
		outUrl = url;
	}

	@Override
	public void onClick(View v) {
		// With a non-empty URL from setOutx, a NotesDialog in mode 1 opens with the note
		// BookManager finds for it; the tip closes either way.
		if (clickMode == 1) {
			if (null != outUrl && outUrl.length() > 0) {
				NotesDialog account = new NotesDialog(context);
				account.notes = new ArrayList<>();
				account.notes.add(BookManager.getInstance().queryNote(outUrl));
				account.mode = 1;
				account.show();
			}
			if (null != popupWindow) {
				popupWindow.dismiss();
			}
		}
	}
}
