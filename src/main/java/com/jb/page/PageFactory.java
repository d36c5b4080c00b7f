/*
 * Builds the run lists that the layout code renders. Each factory returns a two-element array: a
 * List of TextRun objects and a HashMap<String,String> that is always empty here. createSingleItem
 * wraps one item in a single marked vertical run. layoutText turns an optional bold title and a
 * body string into a linked chain of horizontal runs, one per stretch of text between break
 * characters.
 */
package com.jb.page;

import com.jb.book.render.ReaderControl;
import com.jb.f.layout.HorizontalText;
import com.jb.f.layout.TextBlock;
import com.jb.f.layout.TextRun;
import com.jb.f.layout.VerticalText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageFactory {

	/**
	 * 创建单个内部图片的页面
	 */
	public static Object[] createSingleItem(int screenWidth, int screenHeight,
			Object part) {
		List<TextRun> renderList = new ArrayList<TextRun>();
		// The run starts over the fixed one-character label. A non-null part replaces its text
		// with part.toString() and selects all of it.
		final VerticalText e = new VerticalText("图", 0, 1);
		e.setMarked(true);
		if (part != null) {
			e.setText(part.toString());
			e.setSelection(0, e.getText().length());
		}
		e.setUnitType(2);
		final float availWidth = TextRun.ratio(2, screenWidth);
		final float blockHeight = TextRun.ratio(2, screenHeight);

		e.setAvailableWidth(availWidth);
		e.setScaleY(blockHeight);
		e.setTopOffset(0);
		e.setBottomOffset(1);
		renderList.add(e);
		return new Object[] { renderList, new HashMap<String, String>() };
	}

	/**
	 * 标题排版
	 * 
	 * @param title
	 *            标题
	 * @param text
	 *            内容
	 */
	public static Object[] layoutText(String title, String text) {
		List<TextRun> renderList = new ArrayList<TextRun>();
		HashMap<String, String> letterSpace = new HashMap<String, String>();
        HorizontalText headRun = null;
        if (title != null && title.length() > 0) {
            // The title run uses index -1 and ends at offset title.length(). Its width ratio is
            // lineHeight/fontSize, which setFontSize fixes at 1.35.
            final HorizontalText headRev = new HorizontalText(title, 0, title.length());
            final MeasureTool tool = MeasureTool.getInstance();
            headRev.setWidthRatio(tool.getLineHeight() / tool.getFontSize());
            headRev.setIndex(-1);
            renderList.add(headRev);
            headRev.setTopOffset(0);
            headRev.setBottomOffset(title.length());
            headRev.setBold(true);
            headRun = headRev;
        }
        // Break characters are dropped and empty stretches skipped. In a six-character text with
        // break characters at 2 and 3, runs cover [0,2) and [4,6); index 3 adds nothing because i
        // - start is 0. text must not be null.
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (TextBlock.isBreakChar(text.charAt(i))) {
                if (i - start > 0) {
                    headRun = addSegment(text, renderList, headRun, start, i);
                }
                start = i + 1;
            }
        }
        // Adds the trailing stretch that has no break character after it.
        if (start < text.length()) {
            addSegment(text, renderList, headRun, start, text.length());
        }
        return new Object[]{renderList, letterSpace};
	}

    private static HorizontalText addSegment(String text, List<TextRun> renderList, HorizontalText run, int start, int end) {
        HorizontalText headRun = new HorizontalText(text, start, end);
        headRun.setAvailableWidth(-2.0f);
        // Links the new run after the previous one, which is null for the first body run when
        // there is no title.
        TextRun.link(run, headRun);
        renderList.add(headRun);
        // In async mode, the top offset is the segment's start index in text. Otherwise it
        // continues from the previous run's bottom offset, or starts at 0 for the first run.
        if (ReaderControl.asyncMode) {
            headRun.setTopOffset(start);
        } else {
            if (run == null) {
                headRun.setTopOffset(0);
            } else {
                headRun.setTopOffset(run.getBottomOffset());
            }
        }
        return headRun;
    }
}
