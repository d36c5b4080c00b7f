package com.obvino.feeList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A box with a rounded border around its children and, when shown, a small tag in its top right
 * corner (the discount of a purchase option). The border takes the highlight colour while the
 * layout is selected. The tag is as wide as ratio times its height.
 */
public class ConciseLabelLayout extends FrameLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float ratio = 2f;
	private String labelText = "";
	private float labelTextSize = 24f;
	private int labelTextColor = Color.WHITE;
	private int labelColor = Color.BLUE;
	private float strokeWidth = 2f;
	private float cornerRadius = 8f;
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.GRAY;
	private int highlightColor = Color.BLUE;
	private boolean labelShown;

	public ConciseLabelLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public ConciseLabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public ConciseLabelLayout setRatio(float ratio) {
		this.ratio = ratio;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelText(String labelText) {
		this.labelText = labelText;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelTextSize(float labelTextSize) {
		this.labelTextSize = labelTextSize;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelTextColor(int labelTextColor) {
		this.labelTextColor = labelTextColor;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelColor(int labelColor) {
		this.labelColor = labelColor;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setFillColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
		invalidate();
		return this;
	}

	public void showLabel(boolean show) {
		labelShown = show;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = strokeWidth / 2;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(isSelected() ? highlightColor : strokeColor);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		if (labelShown && labelText != null && labelText.length() > 0) {
			paint.setTextSize(labelTextSize);
			float labelHeight = labelTextSize * 1.4f;
			float labelWidth = Math.max(labelHeight * ratio, paint.measureText(labelText) + labelTextSize);
			rect.set(getWidth() - labelWidth, 0, getWidth(), labelHeight);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(labelColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			paint.setColor(labelTextColor);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(labelText, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}
}
