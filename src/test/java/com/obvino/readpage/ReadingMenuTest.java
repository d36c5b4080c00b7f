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
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.http.AndroidUrlConnections;
import com.obvino.typeface.TypefaceManager;

import java.io.File;

import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The reading menu's progress bar, night mode, themes, font size and fonts. */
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

    @Test
    public void aDownloadedFontChangesThePageAndTheDefaultBringsItBack() throws Exception {
        AndroidUrlConnections.install();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++)
            text.append("Every night Ivo climbed the hundred steps and lit the lamp.\n");
        File file = TestBooks.write(new File(tmp.getRoot(), "lamp.txt"), text.toString().getBytes("UTF-8"));
        BookFragmentActivity main = ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // the app asks the book server for its fonts as it starts
        AccountSession.await("the font list", () -> TypefaceManager.getInstance().getFontList() != null);
        BookReadActivity reader = openReader(main).get();
        waitForPage(-1);
        Bitmap plain = page();

        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvSetting).performClick();
        reader.findViewById(R.id.ll_font_picker).performClick();
        ViewGroup panel = (ViewGroup) reader.findViewById(R.id.ll_font_panel);
        String fonts = AccountSession.texts(panel);
        assertTrue(fonts, fonts.contains("系统默认") && fonts.contains("Humor Sans"));

        // the stand-in's font downloads and the page is laid out in it
        panel.getChildAt(2).findViewById(R.id.tv_font_download).performClick();
        reader.hideMenu();
        AccountSession.await("the page in the font", () -> !page().sameAs(plain));
        shot("font-humor-sans.png");

        // the default font brings the page back
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvSetting).performClick();
        reader.findViewById(R.id.ll_font_picker).performClick();
        panel.getChildAt(1).findViewById(R.id.tv_font_to_select).performClick();
        reader.hideMenu();
        AccountSession.await("the page in the default font", () -> page().sameAs(plain));
        shot("font-default.png");
    }

    /** The middle half of the page as drawn now (clear of the clock above). */
    static Bitmap page() throws Exception {
        PageReadView page = waitForPage(-1);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, 0, page.getHeight() / 4, page.getWidth(), page.getHeight() / 2);
    }

    /** The colour of the page's background near its bottom left corner. */
    static int pixel() {
        PageReadView page = PageReadView.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, page.getHeight() / 2);
    }
}
