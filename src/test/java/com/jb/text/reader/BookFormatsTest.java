package com.jb.text.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jb.text.reader.model.Segment;
import com.jb.text.reader.parser.KeywordScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static String novel() {
        StringBuilder text = new StringBuilder();
        String[] titles = {"第一章 出发\n", "第二章 归来\n"};
        for (String title : titles) {
            text.append(title);
            for (int i = 0; i < 300; i++) {
                text.append("山间的小路弯弯曲曲，第").append(i).append("行。\n");
            }
        }
        return text.toString();
    }

    @Test
    public void textBookDetectsItsEncodingAndGivesPagesAndChapters() throws Exception {
        String text = novel();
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
        assertEquals(2, book.getOutline().keywords.size());
        assertEquals("第一章 出发\n", book.getOutline().keywords.get(0));
        assertEquals("第二章 归来\n", book.getPageTitle(0, text.indexOf("第二章") + 20));

        // The scan's end is saved with the book (on the scanner's thread), so a reopened book has
        // its chapters at once.
        Book again = Book.create(7, 2, path);
        while (!again.isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(2, again.getOutline().keywords.size());

        // A file that is not UTF-8 is read as GB text.
        File gbk = write("gb.txt", text.getBytes("GBK"));
        TxtPageReader gbReader = (TxtPageReader) Book.create(8, 2, gbk.getPath());
        gbReader.isEnd();
        assertEquals("GB2312", gbReader.getEncoding());
        assertTrue(((String) gbReader.getPageByProgress(0f).payload).startsWith("第一章 出发\n山间的小路"));
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        put(zip, name, text.replace('\'', '"').getBytes("UTF-8"));
    }

    @Test
    public void epubBookGivesTitleChapterTextAndCover() throws Exception {
        Bitmap png = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream cover = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, cover);

        File file = tmp.newFile("river.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version='1.0'?><container version='1.0'"
                + " xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
                + "<rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/>"
                + "</rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version='1.0'?><package xmlns='http://www.idpf.org/2007/opf'"
                + " version='2.0'><metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                + "<dc:title>River Song</dc:title></metadata><manifest>"
                + "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
                + "<item id='cover' href='images/cover.png' media-type='image/png'/>"
                + "<item id='c1' href='text/ch1.xhtml' media-type='application/xhtml+xml'/>"
                + "</manifest><spine toc='ncx'><itemref idref='c1'/></spine></package>");
        put(zip, "OEBPS/toc.ncx", "<?xml version='1.0'?><ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'"
                + " version='2005-1'><navMap><navPoint id='p1' playOrder='1'><navLabel><text>Morning</text>"
                + "</navLabel><content src='text/ch1.xhtml'/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/text/ch1.xhtml", "<?xml version='1.0'?><html xmlns='http://www.w3.org/1999/xhtml'>"
                + "<head><title>Morning</title></head><body><h1>Morning</h1>"
                + "<p>The river was quiet.</p><p>Boats came at noon.</p></body></html>");
        put(zip, "OEBPS/images/cover.png", cover.toByteArray());
        zip.close();
        String path = file.getPath();

        // The shelf asks a book it has not parsed for its cover.
        Bitmap shelfCover = Book.create(0, Book.getFormat(path), path).getCover();
        assertNotNull(shelfCover);
        assertEquals(40, shelfCover.getWidth());
        assertEquals(Color.RED, shelfCover.getPixel(20, 30));

        EpubBook book = (EpubBook) Book.create(9, 1, path);
        assertTrue(book.isEnd());
        assertEquals("River Song", book.metadata.get("title"));
        assertEquals(Arrays.asList("Morning"), book.getOutline().keywords);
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
}
