package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;

import com.jb.reader.view.PageReadView;
import com.jb.text.reader.TestBooks;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.database.BookManager;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.recentlyread.BookRecentlyReadActivity;

import java.io.File;

import jb.activity.mbook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Local books as a user has them: opened through the main screen's file filter, listed on the
 * shelf and in the recently-read list, and reopened from either at the place they were left. */
public class LocalBookShelfTest extends LocalBookScreen {

    @Test
    public void aFileOpensFromTheFilterAndTheShelfAtItsSavedPlace() throws Exception {
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), TestBooks.novel().getBytes("UTF-8"));

        // The file filter: the main screen gets the file and opens the reader.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        view.setClass(RuntimeEnvironment.getApplication(), BookFragmentActivity.class);
        BookFragmentActivity main = ShelfSession.openMainScreen(view);
        ActivityController<BookReadActivity> reader = openReader(main);
        PageReadView page = waitForPage(-1);
        page.onNextPage();
        page = waitForPage(0);
        page.onNextPage();
        int place = waitForPage(page.getFirstLineWordIndex()).getFirstLineWordIndex();
        shot("reader-txt.png");
        reader.pause().stop().destroy();
        ShelfSession.idle();

        // The shelf lists it; a tap opens it at that place.
        main = ShelfSession.openMainScreen(null);
        RecyclerView shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
        assertTrue(ShelfSession.texts(shelf).contains("river"));
        shot(main, "shelf-local.png");
        shelf.getChildAt(0).performClick();
        reader = openReader(main);
        assertEquals(place, waitForPage(-1).getFirstLineWordIndex());
        reader.pause().stop().destroy();
        ShelfSession.idle();

        // The menu key's first entry off the shelf, the recently-read list, shows it; a tap reopens it.
        main.showPersonalTab();
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        Intent recent = shadowOf(main).getNextStartedActivity();
        BookRecentlyReadActivity list = Robolectric.buildActivity(BookRecentlyReadActivity.class, recent).setup().get();
        ShelfSession.idle();
        ListView rows = lists(list.getWindow().getDecorView()).get(0);
        shot(list, "recent.png");
        assertTrue(ShelfSession.texts(rows).contains("river"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        reader = openReader(list);
        assertEquals(place, waitForPage(-1).getFirstLineWordIndex());
        reader.pause().stop().destroy();
        ShelfSession.idle();

        // Opening the file again keeps its one record and its place.
        main = ShelfSession.openMainScreen(view);
        openReader(main);
        assertEquals(place, waitForPage(-1).getFirstLineWordIndex());
        assertEquals(1, BookManager.getInstance().getShelfBooks().size());

        // Chosen in the shelf's edit mode, it is deleted.
        main = ShelfSession.openMainScreen(null);
        shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
        shelf.getChildAt(0).performLongClick();
        ShelfSession.idle();
        main.findViewById(R.id.batch_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        ShelfSession.idle();
        assertEquals(0, BookManager.getInstance().getShelfBooks().size());
        assertFalse(ShelfSession.texts(shelf).contains("river"));
    }

    @Test
    public void aGbkBookShowsItsChineseText() throws Exception {
        // GBK text that a UTF-8 check skipping the byte after each sequence took for UTF-8
        // (the E8 ending 昏 hid that the D4 of 在 cannot follow it), so the page showed garbage.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 50; i++)
            text.append("老师黄昏在河边散步。\n");
        File file = TestBooks.write(new File(tmp.getRoot(), "dusk.txt"), text.toString().getBytes("GBK"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        view.setClass(RuntimeEnvironment.getApplication(), BookFragmentActivity.class);
        openReader(ShelfSession.openMainScreen(view));
        waitForPage(-1);
        assertTrue(pageText(), pageText().startsWith("老师黄昏在河边散步。|"));
    }

    @Test
    public void anEpubWithoutATableOfContentsOpensAtItsText() throws Exception {
        // An EPUB with no NCX still has its spine chapters; the failed NCX read rejected the
        // whole book, so the reader reported an open error instead of showing the text.
        File file = TestBooks.epub(new File(tmp.getRoot(), "sea.epub"), "Sea",
                new String[][] {{"Morning", "The river was quiet."}}, false);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        view.setClass(RuntimeEnvironment.getApplication(), BookFragmentActivity.class);
        openReader(ShelfSession.openMainScreen(view));
        waitForPage(-1);
        assertTrue(pageText(), pageText().replace("|", "").contains("The river was quiet."));
    }
}
