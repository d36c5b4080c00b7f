package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jb.reader.view.PageReadView;
import com.jb.text.reader.TestBooks;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.ShelfSession;

import java.io.File;

import jb.activity.mbook.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The reading menu's progress bar, night mode, themes and font size. */
public class ReadingMenuTest extends LocalBookScreen {

    @Test
    public void theReadingMenuSeeksAndChangesTheLook() throws Exception {
        String text = TestBooks.novel();
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), text.getBytes("UTF-8"));
        BookReadActivity reader = openReader(ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))).get();
        waitForPage(-1);
        int lines = pageText().split("\\|").length;

        // The progress bar dragged to half way shows the middle of the book.
        tap(0.5f, 0.5f);
        SeekBar progress = (SeekBar) reader.findViewById(R.id.seek_progress);
        progress.setProgress(50);
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 50, true);
        int middle = waitForPage(0).getFirstLineWordIndex();
        assertTrue(middle + " is not half way", Math.abs(middle - text.length() / 2) < 200);

        // Night, then a theme (which is a day theme), then a larger font.
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvDayOrNight).performClick();
        ShelfSession.idle();
        assertEquals(1, GlobalVar.skinSetting);
        waitForPage(-1);
        shot("night.png");
        int nightColor = pixel();
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvSetting).performClick();
        ViewGroup themes = (ViewGroup) reader.findViewById(R.id.ly_theme);
        themes.getChildAt(themes.getChildCount() - 1).performClick();
        ShelfSession.idle();
        assertEquals(2, GlobalVar.skinSetting);
        reader.findViewById(R.id.tvFontPlus).performClick();
        reader.findViewById(R.id.tvFontPlus).performClick();
        ShelfSession.idle();
        reader.hideMenu();
        waitForPage(-1);
        for (int i = 0; i < 100 && pageText().split("\\|").length >= lines; i++) {
            Thread.sleep(50);
            waitForPage(-1);
        }
        assertTrue("fewer lines in a larger font", pageText().split("\\|").length < lines);
        assertTrue(pixel() != nightColor);
        shot("theme-font.png");
    }

    /** The colour of the page's background near its bottom left corner. */
    static int pixel() {
        PageReadView page = PageReadView.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, page.getHeight() / 2);
    }
}
