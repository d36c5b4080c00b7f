package com.jb.text.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jb.text.reader.model.Segment;
import com.jb.text.reader.parser.KeywordScanner;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Local books opened as the reader opens them: Book.create, then the format's own calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookFormatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] bytes) throws Exception {
        return TestBooks.write(tmp.newFile(name), bytes);
    }

    @Test
    public void textBookDetectsItsEncodingAndGivesPagesAndChapters() throws Exception {
        String text = TestBooks.novel();
        File file = write("novel.txt", text.getBytes("UTF-8"));
        String path = file.getPath();
        Book book = Book.create(7, Book.getFormat(path), path);
        TxtPageReader reader = (TxtPageReader) book;
        assertTrue(book.isEnd());
        assertEquals("utf-8", reader.getEncoding());

        // Pages are read at most 4096 characters at a time and end on a whole line; in turn they
        // give back the whole text.
        StringBuilder pages = new StringBuilder();
        int count = 0;
        for (Segment page = book.getPageByProgress(0f); page != null; page = book.getNextPage(page)) {
            String part = (String) page.payload;
            assertEquals(pages.length(), page.startLine);
            assertTrue(part.length() <= 4096 && part.endsWith("\n"));
            pages.append(part);
            count++;
        }
        assertEquals(text, pages.toString());
        assertTrue(count > 2);

        // Chapters come from the keyword scan the reader starts on the file.
        new KeywordScanner(RuntimeEnvironment.getApplication(), reader)
                .start(path, reader.getEncoding(), 0, 7, reader, null);
        long end = System.currentTimeMillis() + 5000;
        while (!reader.isLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(3, book.getOutline().titles.size());
        assertEquals("第一章 出发\n", book.getOutline().titles.get(0));
        assertEquals("第二章 归来\n", book.getPageTitle(0, text.indexOf("第二章") + 20));

        // The scan's end is saved with the book (on the scanner's thread), so a reopened book has
        // its chapters at once.
        Book again = Book.create(7, 2, path);
        while (!again.isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(3, again.getOutline().titles.size());

        // A file that is not UTF-8 is read as GB text.
        File gbk = write("gb.txt", text.getBytes("GBK"));
        TxtPageReader gbReader = (TxtPageReader) Book.create(8, 2, gbk.getPath());
        gbReader.isEnd();
        assertEquals("GB2312", gbReader.getEncoding());
        assertTrue(((String) gbReader.getPageByProgress(0f).payload).startsWith("第一章 出发\n山间的小路"));
    }

    @Test
    public void epubBookGivesTitleChapterTextAndCover() throws Exception {
        File file = TestBooks.epub(tmp.newFile("river.epub"), "River Song",
                new String[][] {{"Morning", "The river was quiet.", "Boats came at noon."}});
        String path = file.getPath();

        // The shelf asks a book it has not parsed for its cover.
        Bitmap shelfCover = Book.create(0, Book.getFormat(path), path).getCover();
        assertNotNull(shelfCover);
        assertEquals(40, shelfCover.getWidth());
        assertEquals(Color.RED, shelfCover.getPixel(20, 30));

        EpubBook book = (EpubBook) Book.create(9, 1, path);
        assertTrue(book.isEnd());
        assertEquals("River Song", book.metadata.get("title"));
        assertEquals(Arrays.asList("Morning"), book.getOutline().titles);
        assertEquals("Morning", book.getPageTitle(0, 0));
        String chapter = (String) book.getPageAt(0, 0).payload;
        assertTrue(chapter, chapter.contains("The river was quiet.\nBoats came at noon.\n"));
        assertNull(book.getNextPage(book.getPageAt(0, 0)));
        assertEquals(60, book.getCover().getHeight());

        // What was parsed is saved, so the book reopens without parsing.
        book.open();
        Book again = Book.create(9, 1, path);
        assertTrue(again.isReady());
        assertEquals("Morning", again.getPageTitle(0, 0));
    }

    @Test
    public void umdBookGivesItsChaptersAsText() throws Exception {
        File file = TestBooks.umd(tmp.newFile("hill.umd"), "Hill", new String[] {"第一章", "第二章"},
                new String[] {"第一章\u2029Line 1 of the road.\u2029", "第二章\u2029山间的小路。\u2029"});
        Book book = Book.create(10, Book.getFormat(file.getPath()), file.getPath());
        assertTrue(book.isEnd());
        assertEquals(Arrays.asList("第一章", "第二章"), book.getOutline().titles);
        // ASCII and paragraph ends read as text, not as broken sequences.
        assertEquals("第一章\nLine 1 of the road.\n第二章\n山间的小路。\n", book.getPageByProgress(0f).payload);
        assertEquals("第二章", book.getPageTitle(0, 30));
    }
}
