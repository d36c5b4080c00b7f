package jb.activity.mbook.business.bookimport.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import com.obvino.database.BookManager;

import jb.activity.mbook.business.bookimport.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The import scan lists a folder: its book files and its subfolders; the walk goes into the folders. */
@RunWith(RobolectricTestRunner.class)
public class BookScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanFindsTheTextBookInAFolder() throws Exception {
        File folder = tmp.newFolder("books");
        File sub = new File(folder, "more");
        sub.mkdirs();
        write(new File(folder, "river.txt"), "第一章 出发\n山间的小路。\n");
        write(new File(folder, "notes.doc"), "not a book");
        write(new File(sub, "hill.txt"), "第一章 归来\n");
        // Both books are on the shelf already, so the scans show them as imported.
        BookManager shelf = BookManager.getInstance();
        shelf.insertBook(shelf.createRecord("river", new File(folder, "river.txt").getPath(), 2));
        shelf.insertBook(shelf.createRecord("hill", new File(sub, "hill.txt").getPath(), 2));

        ArrayList<BookItem> items = new DirectoryBookScanTask(folder.getPath()).scan();
        assertEquals(2, items.size());
        BookItem book = items.get(0).getType() == -1 ? items.get(1) : items.get(0);
        BookItem dir = items.get(0).getType() == -1 ? items.get(0) : items.get(1);
        assertEquals("river", book.getName());
        assertEquals(2, book.getType()); // txt
        assertEquals(new File(folder, "river.txt").length(), book.getSize());
        assertTrue(book.isImported());
        assertEquals(sub.getPath(), dir.getPath());
        assertEquals(1, dir.getItemCount());

        // The walk from the listed folder finds the book inside it too.
        ArrayList<BookItem> found = new ExtensionBookScanTask(items).scan();
        assertEquals(2, found.size());
        assertTrue(found.contains(book));
        BookItem hill = found.get(0).equals(book) ? found.get(1) : found.get(0);
        assertEquals("hill", hill.getName());
        assertTrue(hill.isImported());
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
