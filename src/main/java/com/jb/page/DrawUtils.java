/*
 * Static helpers that paint the reader's page chrome onto a Canvas: centred text, a battery gauge,
 * a right-aligned clock, a header label with a rule under it, and the themed background. Sizes and
 * offsets come from the shared MeasureTool and ReaderConfig singletons, so they follow the current
 * reader settings.
 */
package com.jb.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.jb.book.config.ReaderConfig;
import com.jb.text.reader.Book;
import com.jb.text.reader.model.Segment;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.layout.DefaultLayout;
import com.jb.f.layout.TextBlock;
import com.jb.f.layout.TextLine;
import com.jb.f.layout.TextPage;
import com.jb.f.layout.TextRun;

/**
 * Describe：绘制工具
 */
public class DrawUtils {

    /**
     * One 24-hour hour:minute formatter is shared by every drawTime call.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static void drawCenteredText(Canvas c, String text, float y, Paint pen){
        float textwidth = pen.measureText(text);
        // Centres on the canvas width, not on any clip; e.g. a 200 px label on a 1080 px canvas
        // starts at 440. The y value is the text baseline.
        float textstart = (c.getWidth() - textwidth) / 2;
        int x = (int) textstart;
        c.drawText(text, x, y, pen);
    }

    /**
     * The stroke thickness and charge level are read from ReaderConfig on each call.
     */
    public static void drawBattery(Canvas canvas, float x, float y, Paint paint){
        // The icon is 22 by 11.3 dp.
        drawBatteryIcon(canvas, x, y, ReaderConfig.batteryStroke,
                (int)MeasureTool.getInstance().dpToPx(22),
                (int)MeasureTool.getInstance().dpToPx(11.3f),
                ReaderConfig.batteryPercent, paint);
    }

    public static void drawRunLabel(Canvas canvas, Paint paint, TextLine canvasWidth){
        //绘制页头段落间文字
        MeasureTool config = MeasureTool.getInstance();
        TextRun run = canvasWidth.owner;
        TextBlock block = run.getContext();

        if(block ==  null){
            return;
        }

        // The first block of a run shows the book title when the block is visible; any other case
        // shows the block's separator.
        String label = null;
        if(run.getBlockIndex() == 0 && block.isVisible()){
            label = block.getResolvedBookTitle();
        }else{
            label = block.getResolvedSeparator();
        }

        // With no label, the header falls back to a title from the open book, passing the
        // segment's end offset and the line's index offset by the segment's start line. A
        // DefaultLayout or an absent book leaves the label null, and then nothing is drawn.
        if(label == null || label.length() == 0){
            Segment segment = block.position;

            Book reader = ReaderControl.getInstance().getHistory().getBook();
            if(reader != null && !(reader instanceof DefaultLayout)){
                int curLineIndex = canvasWidth.startIndex;
                label = reader.getPageTitle(segment.getEndOffset(), curLineIndex + segment.startLine);
            }

        }

        if(label != null){
            // The baseline sits one text size below the top offset, and the rule spans the content
            // width at the header's bottom edge.
            float y = paint.getTextSize() + config.getTopOffset();
            canvas.drawText(label, config.getPageHorizontalSpacing(), y, paint);
            canvas.drawLine(config.getPageHorizontalSpacing(), config.getHeaderHeight(),
                    config.getPageHorizontalSpacing() + config.getContentWidth(), config.getHeaderHeight(), paint);
        }
    }

    /**
     * Draws an outlined body of width by height with stroke gap, plus a cap 2*gap wide spanning
     * the middle half of the height on the right. It then draws a fill inset by 2*gap whose width
     * uses integer division: width 60, gap 2 and 50 percent give (60 - 8) * 50 / 100 = 26 px.
     */
    public static void drawBatteryIcon(Canvas canvas, float x, float y,
                                       int gap, int width, int height,
                                       int percent, Paint paint){
        paint.getFontMetrics();
        // y arrives as the icon's bottom edge; from here on it is the top.
        y = y - height;

        //画电池
        canvas.drawRect(x, y, x + gap, y + height, paint);
        canvas.drawRect(x, y, x + width, y + gap, paint);
        canvas.drawRect(x + width - gap, y, x + width, y + height, paint);
        canvas.drawRect(x, y + height - gap, x + width, y + height, paint);
        //画电池的小尾巴
        canvas.drawRect(x + width, y + height / 4, x + width + gap * 2,
                y + height / 4 + gap, paint);
        // Together with the rect before it and the one after, this outlines the cap; only this
        // right side spans the full middle half of the height.
        canvas.drawRect(x + width + gap * 2 - gap, y + height / 4, x
                + width + gap * 2, y + height / 4 + height / 2, paint);
        canvas.drawRect(x + width, y + height / 4 + height / 2 - gap, x
                        + width + gap * 2, y + height / 4 + height / 2,
                paint);

		/* draw power! */
        canvas.drawRect(x + gap * 2, y + gap * 2, x + gap * 2
                        + (width - gap * 4) * percent / 100,
                y + height - gap * 2, paint);
    }

    /**
     * Right-aligns the time so it ends at right, and returns its width so the caller can place the
     * next item to its left.
     */
    public static int drawTime(Canvas canvas, float right, float y, Paint paint){
        String time = timeFormat.format(new Date());
        int wid = (int) paint.measureText(time, 0, time.length());
        float x = right - wid;
        canvas.drawText(time, x, y, paint);
        return wid;
    }

    public static void drawBackground(Canvas canvas, Paint paint){
        // A left of -1 means no clip, so the background covers the whole canvas.
        drawBackground(canvas, paint, -1, -1, -1, -1);
    }

    public static void drawBackground(Canvas canvas, Paint paint,
                                      float left, float top,
                                      float right, float bottom){
        ReaderTheme loader = MeasureTool.getInstance().getPageLoader();
        //绘制背景
        Bitmap bitmap = loader.getBackgroundBitmap(canvas.getWidth(), canvas.getHeight());
        // Clipping only applies for a non-negative left; the save and restore pair keeps that clip
        // from reaching later drawing.
        if(left >= 0){
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
        }
        // With debug borders on, a clipped area is filled grey instead of the theme background.
        if(left >= 0 && TextPage.debugBorders){
            canvas.drawColor(0xFF888888);
        }else{
            if(bitmap != null){
                canvas.drawBitmap(bitmap, 0, 0, null);
            }else{
                // When the theme gives no bitmap, the plain background colour is used instead.
                canvas.drawColor(loader.backgroundColor);
            }
        }
        if(left >= 0){
            canvas.restore();
        }
    }
}
