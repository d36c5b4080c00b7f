package com.jb.f.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jb.page.MeasureTool;
import com.jb.page.PageFactory;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A chapter laid out as the reader lays it out: runs from PageFactory, pages from TextRun. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutTest {

    @Test
    @SuppressWarnings("unchecked")
    public void paragraphIsSplitIntoLinesOfTheContentWidthAndIntoPages() {
        MeasureTool tool = MeasureTool.getInstance();
        tool.init(RuntimeEnvironment.getApplication());
        StringBuilder paragraph = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            paragraph.append("天地玄黄宇宙洪荒日月盈昃");
        }
        Object[] laid = PageFactory.layoutText("第一章", paragraph + "\n短的一段。\n");
        TextBlock block = new TextBlock((List<TextRun>) laid[0], (HashMap<String, TextRun>) laid[1]);
        assertEquals(3, block.getRunCount());

        TextRun.layoutBlock(block, block.getRuns());

        // Every line fits the content width, and the paragraph's lines follow each other.
        TextRun body = block.getRunAt(1);
        StringBuilder lines = new StringBuilder();
        for (TextLine line : body.getLines()) {
            assertTrue(line.contentWidth <= tool.getContentWidth());
            lines.append(line.getText());
        }
        assertEquals(paragraph.toString(), lines.toString());
        assertTrue(body.getLines().size() > 20);

        // Lines go onto pages up to the usable height; every line is on exactly one page.
        int onPages = 0;
        for (int i = 0; i < block.getSegmentCount(); i++) {
            TextPage page = block.getSegment(i);
            assertEquals(i, page.index);
            List<TextLine> items = page.getItems();
            TextLine last = items.get(items.size() - 1);
            assertTrue(last.top - page.getOffset() + last.height <= tool.getUsableHeight());
            onPages += items.size();
        }
        assertTrue(block.getSegmentCount() > 1);
        assertEquals(1 + body.getLines().size() + 1, onPages);
        assertEquals("短的一段。", block.getRunAt(2).getLines().get(0).getText());
    }
}
