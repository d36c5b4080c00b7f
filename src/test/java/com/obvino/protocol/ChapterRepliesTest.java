package com.obvino.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvino.protocol.control.dataControl.BookContent;
import com.obvino.protocol.control.dataControl.BookDirList;
import com.obvino.protocol.control.dataControl.ChapterIndex;
import com.obvino.protocol.control.layout.Pagination;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bookserver.BookServer;
import bookserver.Catalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chapter funids of the server stand-in, read with the app's parsers: the chapter index
 * (4522), a chapter to keep (4009) and a page of the chapter directory (4008).
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterRepliesTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The one block of a reply, after checking the two header strings and skipping the fields. */
    private byte[] block(String query, String head1, String head2, int type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/api?" + query).openConnection();
        assertEquals(200, c.getResponseCode());
        DataInputStream in = new DataInputStream(c.getInputStream());
        try {
            assertEquals(head1, in.readUTF());
            assertEquals(head2, in.readUTF());
            for (int i = in.readInt(); i > 0; i--) {
                in.readUTF();
                in.readUTF();
            }
            assertEquals(1, in.readInt());
            assertEquals(type, in.readInt());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return body;
        } finally {
            in.close();
        }
    }

    @Test
    public void theChapterIndexCoversEveryChapter() throws Exception {
        Catalog.Book book = server.catalog().book(1001);
        ChapterIndex index = new ChapterIndex(block("funid=4522&bookid=1001", "0", "", 20033));
        assertEquals(1001, index.getBookId());
        assertEquals(book.name, index.getBookName());
        assertTrue(index.isDown());
        Pagination range = index.getIndexes().get(0);
        assertEquals(1, range.page);
        assertEquals(book.chapters.size() + 1, range.size);
    }

    @Test
    public void aChapterToKeepHasItsTextAndAVipChapterOnlyItsFirstLine() throws Exception {
        Catalog.Book free = server.catalog().book(1001);
        BookContent content = new BookContent(block("funid=4009&bookid=1001&p=2", "evrotia", "ggbook", 20007));
        assertEquals(free.chapter(2).text, content.getContent());

        Catalog.Book paid = server.catalog().book(1002);
        content = new BookContent(block("funid=4009&bookid=1002&p=3", "evrotia", "ggbook", 20007));
        String text = paid.chapter(3).text;
        assertEquals(text.substring(0, text.indexOf('\n')), content.getContent());
    }

    @Test
    public void theDirectoryIsPaged() throws Exception {
        Catalog.Book book = server.catalog().book(1002);
        BookDirList page = new BookDirList(block("funid=4008&bookid=1002&pn=2&ps=3", "0", "", 20004));
        assertEquals(book.chapters.size(), page.getTotal());
        assertEquals(2, page.getTotalPage());
        assertEquals(2, page.getCurrentPage());
        assertEquals(1, page.getDirList().size());
        assertEquals(book.chapter(4).title, page.getDirList().get(0).getPname());
        assertEquals(1, page.getDirList().get(0).getFeeType());
    }
}
