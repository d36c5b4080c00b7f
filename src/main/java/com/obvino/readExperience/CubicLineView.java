/*
 * Draws a smoothed line chart of hourly values with hour labels and vertical grid lines. setPoints
 * supplies an interleaved x,y array, and only the odd (y) entries matter on input. On the first
 * onDraw, buildCurvePath rewrites that array in place: x entries become evenly spaced pixel
 * positions, and y entries become pixel heights scaled between the minimum and maximum values. The
 * resulting Path is cached in a field and reused on every later draw. onDraw reads the rewritten x
 * positions to place the grid lines and labels, then fills and strokes the cached path.
 */
package com.obvino.readExperience;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import jb.activity.mbook.R;

public class CubicLineView extends View {
    /**
     * Pairs laid out as x0,y0,x1,y1,...; each pair is one hour, and the array is overwritten
     * during the first draw.
     */
    private float[] points = null;
    private Paint paint = new Paint();
    private Path path = null;
    /**
     * Height of the strip under the chart that holds the hour labels; the chart area ends this far
     * above the view's bottom.
     */
    private float bottomHeight = 0;
    private String averageText;
    private float averageTextSize = 12;

    /**
     * Fraction used to place the Bezier control points; the inverse is computed once here, so it
     * ignores any later change to smoothing.
     */
    private float smoothing = 0.3f;
    private float smoothingInverse = 1 - smoothing;

    private int lineColor;
    private int filledColor;
    private int verticalLineColor;
    private int textColor;

    public CubicLineView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        this.lineColor = 0xFF3C6BFC;
        // No alpha byte is given, so this default fill draws transparent until setFilledColor
        // supplies a colour with alpha.
        this.filledColor = 0x888888;
        this.verticalLineColor = 0xFF3C6BFC;
        this.textColor = 0xFF666666;
        this.bottomHeight = 62;
        this.averageText = context.getString(R.string.cubiclineview_1);
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setVerticalLineColor(int verticalLineColor) {
        this.verticalLineColor = verticalLineColor;
    }

    public void setmAverageTextSize(float averageTextSize) {
        this.averageTextSize = averageTextSize;
    }

    public void setAverageText(String averageText) {
        this.averageText = averageText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than 50 floats (25 pairs, hours 0 to 24) draws nothing at all.
        if (points == null || points.length < 50)
            return;

        // Built only once, from the view size at the first draw, because building it rewrites
        // points in place.
        if (path == null) {
            path = buildCurvePath(false);
        }

        int topMargin = 0;
        int height = getHeight() - topMargin;
        int width = getWidth();
        int rightPadding = getPaddingRight();
        int leftPadding = getPaddingLeft();

        paint.setStrokeWidth(0);
        float chartBottom = height - bottomHeight;

        float x;

        int hourLen = 12;

        // Text sits 3/5 of the way into the label strip; with height 300 and bottomHeight 62,
        // chartBottom is 238 and baseline is 275.2.
        float baseLine = chartBottom + bottomHeight * 3 / 5;

        //hour labels
        float avSize = bottomHeight / 2;
        paint.setTextSize(avSize);
        x = 0;
        paint.setColor(textColor);
        canvas.drawText("0:00", x, baseLine, paint);

        paint.getTextSize();
        //vertical lines
        for (int i = hourLen; i < points.length - 2; i += hourLen) {
            x = points[i];
            paint.setColor(verticalLineColor);
            canvas.drawLine(x, 0, x, chartBottom, paint);
            paint.setColor(textColor);

            String text = (i >> 1) + ":00";
            canvas.drawText(text, x - textWidth(text) / 2, baseLine, paint);

        }
        //last hour label
        paint.setColor(textColor);
        // Index of the last pair: (50 - 2) >> 1 = 24, drawn right-aligned against the view's edge.
        String text24 = ((points.length - 2) >> 1) + ":00";
        canvas.drawText(text24, width - textWidth(text24), baseLine, paint);

        //fill and stroke the line of chart
        int saveCount = canvas.save();
        // Clips to the horizontal padding so the 6px stroke and the closing edges of the fill
        // don't spill into the padding.
        canvas.clipRect(leftPadding, topMargin, width - rightPadding, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(filledColor);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(lineColor);
        canvas.drawPath(path, paint);

        canvas.restoreToCount(saveCount);
    }

    private float textWidth(String text) {
        return paint.measureText(text);
    }

    private Path buildCurvePath(boolean line) {
        float bottom, left, right, width, height, minn, maxx;
        left = getPaddingLeft();
        right = getPaddingRight();
        width = getWidth() - left - right;
        height = getHeight() - bottomHeight;
        bottom = height;
        // Spreads the pairs over the inner width, e.g. 25 pairs over 480px gives space 20, so pair
        // k sits at left + 20k.
        float space = width / ((points.length >> 1) - 1);
        for (int i = 0; i < points.length; i += 2) {
            points[i] = left + (i >> 1) * space;
        }

        maxx = minn = points[1];
        // Min and max both start at the first value, so the else-if still finds both.
        for (int i = 1; i < points.length; i += 2)
            if (maxx < points[i])
                maxx = points[i];
            else if (minn > points[i])
                minn = points[i];

        // Scale from value to pixels; flat data gives 0, which puts every point on the bottom.
        // Example: min 10, max 30, height 200 gives pit 10, so a value of 20 maps to y 100.
        float pit = maxx > minn ? height / (maxx - minn) : 0;
        for (int i = 1; i < points.length; i += 2) {
            points[i] = height - (points[i] - minn) * pit;
        }
        Path path = new Path();
        // Starts at the bottom-left corner so the path encloses an area that can be filled.
        path.moveTo(left, bottom);
        path.lineTo(points[0], points[1]);
        int end = points.length;



        // When line is true, the last two pairs are kept out of the curve and joined with straight
        // segments; onDraw always passes false.
        if (line)
            end -= 4;
        //控制点之间连线
        for (int index = 0; index < end; index += 2) {
            // Near the end, ps and pd clamp onto the current or next index, so the final segments
            // collapse onto the last point and the curve ends exactly there.
            int ps = index + 2 < end ? index + 2 : index;
            int pd = index + 4 < end ? index + 4 : ps;
            // Each segment starts where the previous one ended, runs with control points at 70%
            // toward the next point and at the next point itself, and ends 30% past it toward the
            // point after. Each data point therefore acts as a corner that the curve rounds rather
            // than passes through.
            path.cubicTo(lerp(points[index], points[ps], smoothingInverse),
                    lerp(points[index + 1], points[ps + 1], smoothingInverse),
                    points[ps], points[ps + 1],
                    lerp(points[ps], points[pd], smoothing),
                    lerp(points[ps + 1], points[pd + 1], smoothing));

        }
        if (line) {
            for (int index = end; index < end + 4; index += 2) {
                //last 4 points
                path.lineTo(points[index], points[index + 1]);
            }
            path.lineTo(points[0], points[1]);
        } else {
            // Drops to the bottom-right corner so the fill closes along the chart's bottom.
            path.lineTo(getWidth() - right, bottom);
        }

        return path;
    }

    private float lerp(float a, float b, float alpha) {
        // Linear interpolation: alpha 0 gives a, alpha 1 gives b, and 0.3 gives the point 30% of
        // the way from a to b.
        return a + (b - a) * alpha;
    }
}
