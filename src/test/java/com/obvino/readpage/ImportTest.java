package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.jb.text.reader.TestBooks;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.fragment.BookFragmentActivity;

import java.io.File;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookImportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Book import from the shelf's "•••" menu: the scan finds the books in a folder and the chosen ones go on the shelf. */
public class ImportTest extends LocalBookScreen {

    @Test
    public void importFindsTheBooksInAFolderAndAddsTheChosenOnes() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Books");
        folder.mkdirs();
        String text = TestBooks.novel();
        TestBooks.write(new File(folder, "river.txt"), text.getBytes("UTF-8"));
        TestBooks.write(new File(folder, "hill.txt"), text.getBytes("GBK"));
        TestBooks.epub(new File(folder, "sea.epub"), "Sea", new String[][] {{"Morning", "The river was quiet."}});
        TestBooks.umd(new File(folder, "wood.umd"), "Wood", new String[] {"第一章"}, new String[] {"第一章\u2029Line 1 of the road.\u2029"});
        TestBooks.write(new File(folder, "notes.doc"), "not a book".getBytes("UTF-8"));

        // The shelf's "•••" menu opens the import, which scans under its dialog.
        BookFragmentActivity main = ShelfSession.openMainScreen(null);
        main.findViewById(R.id.fl_shelf_setting).performClick();
        ShelfSession.idle();
        inWindows(R.id.tv_import_book).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BookImportActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<BookImportActivity> screen = Robolectric.buildActivity(BookImportActivity.class, open).setup();
        Dialog scan = ShadowDialog.getLatestDialog();
        ListView list = lists(screen.get().getWindow().getDecorView()).get(0);
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 4; i++) {
            Thread.sleep(20);
            ShelfSession.idle();
        }
        ShelfSession.idle();
        assertFalse(scan.isShowing());
        List<String> found = ShelfSession.texts(list);
        assertTrue(found.toString(), found.containsAll(java.util.Arrays.asList("hill", "river", "sea", "wood")));
        assertEquals(4, list.getAdapter().getCount());

        // The UTF-8 TXT and the UMD are chosen and added.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = ShelfSession.texts(list.getChildAt(i));
            if (row.contains("river") || row.contains("wood"))
                list.performItemClick(list.getChildAt(i), i, i);
        }
        shot(screen.get(), "import.png");
        screen.get().findViewById(R.id.book_import_add).performClick();
        assertTrue(screen.get().isFinishing());

        main = ShelfSession.openMainScreen(null);
        RecyclerView shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
        List<String> shelved = ShelfSession.texts(shelf);
        assertTrue(shelved.toString(), shelved.contains("river") && shelved.contains("wood"));
        assertFalse(shelved.contains("hill") || shelved.contains("sea"));
        shot(main, "import-shelf.png");
    }
}
