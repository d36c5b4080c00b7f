package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.jb.book.render.ReaderControl;
import com.jb.reader.view.PageReadView;
import com.jb.text.reader.TestBooks;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.database.BookManager;
import com.obvino.fragment.BookFragmentActivity;

import java.io.File;
import java.util.Arrays;

import jb.activity.mbook.R;

import org.junit.Test;

/** The reading menu's contents and bookmarks for a local book. */
public class ContentsAndBookmarksTest extends LocalBookScreen {

    @Test
    public void theReadingMenuListsTheContentsAndJumps() throws Exception {
        String text = TestBooks.novel();
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), text.getBytes("UTF-8"));
        BookFragmentActivity main = ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        BookReadActivity reader = openReader(main).get();
        waitForPage(-1);
        // the chapters are found as the book opens
        for (int i = 0; i < 100 && ReaderControl.getInstance().getOutline().titles.size() < 3; i++)
            Thread.sleep(50);

        // A tap in the middle shows the menu; its contents entry lists the book's chapters.
        tap(0.5f, 0.5f);
        ShelfSession.idle();
        reader.findViewById(R.id.tvCata).performClick();
        ShelfSession.idle();
        ListView contents = lists(reader.getReadView()).get(0);
        assertTrue(ShelfSession.texts(contents).containsAll(Arrays.asList("第一章 出发", "第二章 归来", "第三章 远行")));
        shot("contents.png");
        // A chapter tapped opens there.
        contents.performItemClick(contents.getChildAt(2), 2, 0);
        waitForPage(0);
        assertTrue(pageText(), pageText().contains("第三章 远行"));
        settle();
        shot("contents-jump.png");

        // The menu's "•••" bookmark entry keeps this place; the Bookmarks tab lists it.
        String marked = pageText();
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.fl_to_more).performClick();
        ShelfSession.idle();
        inWindows(R.id.tv_book_tag).performClick();
        int at = PageReadView.getInstance().getFirstLineWordIndex();
        tap(0.9f);
        waitForPage(at);
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvCata).performClick();
        ShelfSession.idle();
        findByText(reader.getReadView(), reader.getString(R.string.readhelpview_2)).performClick();
        settle();
        ListView marks = lists(reader.getReadView()).get(1);
        assertEquals(1, marks.getAdapter().getCount());
        shot("bookmarks.png");
        // A tap on it goes back there.
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        ShelfSession.idle();
        waitForPage(-1);
        // (a TXT place past its first 4096 characters opens on the page that holds its line)
        assertTrue(pageText(), Arrays.asList(pageText().split("\\|")).contains(marked.split("\\|")[0]));

        // Checked and deleted, it is gone.
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvCata).performClick();
        findByText(reader.getReadView(), reader.getString(R.string.readhelpview_2)).performClick();
        ShelfSession.idle();
        marks = lists(reader.getReadView()).get(1);
        marks.getChildAt(0).findViewById(R.id.issel).performClick();
        reader.getReadView().findViewById(R.id.groupthree).performClick();
        assertEquals(0, marks.getAdapter().getCount());
        assertEquals(0, BookManager.getInstance().getSection(reader.getReadController().getBookId()).items.size());
    }
}
