package com.obvino.readpage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.jb.text.reader.TestBooks;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.setting.ReadSettingActivity;

import java.io.File;

import jb.activity.mbook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Each local format (UTF-8 and GBK TXT, EPUB, UMD) opened from the shelf turns forward and back
 * in each of the four page modes. */
public class PageModesTest extends LocalBookScreen {

    @Test
    public void everyFormatTurnsForwardAndBackInEveryPageMode() throws Exception {
        File dir = tmp.getRoot();
        String text = TestBooks.novel();
        StringBuilder umdText = new StringBuilder("第一章\u2029");
        for (int i = 0; i < 300; i++)
            umdText.append("Line ").append(i).append(" of the road.\u2029");
        File[] books = {
                TestBooks.write(new File(dir, "utf.txt"), text.getBytes("UTF-8")),
                TestBooks.write(new File(dir, "gbk.txt"), text.getBytes("GBK")),
                TestBooks.epub(new File(dir, "sea.epub"), "Sea", new String[][] {
                        {"Morning", text.substring(0, 1500)}, {"Noon", text.substring(1500, 3000)}}),
                TestBooks.umd(new File(dir, "wood.umd"), "Wood", new String[] {"第一章"}, new String[] {umdText.toString()})};
        String[] modes = {"rb_page_mode_none", "rb_page_mode_slide", "rb_page_mode_curl", "rb_page_mode_scroll"};
        for (String mode : modes) {
            // The mode is chosen where the reader's settings are.
            ReadSettingActivity settings = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
            settings.findViewById(settings.getResources().getIdentifier(mode, "id", settings.getPackageName())).performClick();
            for (File book : books) {
                String name = book.getName().substring(0, book.getName().indexOf('.'));
                BookFragmentActivity main;
                if (mode.equals(modes[0])) {
                    // first through the file filter, which puts it on the shelf
                    main = ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(book)));
                } else {
                    main = ShelfSession.openMainScreen(null);
                    RecyclerView shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
                    for (int i = 0; i < shelf.getChildCount(); i++)
                        if (ShelfSession.texts(shelf.getChildAt(i)).contains(name))
                            shelf.getChildAt(i).performClick();
                }
                ActivityController<BookReadActivity> reader = openReader(main);
                int first = waitForPage(-1).getFirstLineWordIndex();
                String where = name + " in " + mode;
                // A tap on the right turns forward and one on the left back; the scrolling mode
                // scrolls on a drag up or down.
                boolean scrolls = mode.equals("rb_page_mode_scroll");
                if (scrolls)
                    drag(-0.9f);
                else
                    tap(0.9f);
                int next = waitForPage(first).getFirstLineWordIndex();
                assertTrue(where + " did not turn forward", next > first);
                shot(name + "-" + mode + ".png");
                if (scrolls)
                    drag(0.9f);
                else
                    tap(0.1f);
                int back = waitForPage(next).getFirstLineWordIndex();
                assertTrue(where + " did not turn back", scrolls ? back < next : back == first);
                reader.pause().stop().destroy();
                ShelfSession.idle();
            }
        }
    }
}
