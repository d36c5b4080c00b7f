package com.jb.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.jb.reader.view.PageCache;
import com.obvino.GlobalVar;
import com.obvino.http.RequestExecutor;
import com.obvino.protocol.control.dataControl.BookContent;
import com.obvino.util.XorCipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;
import bookserver.Catalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Chapter download: ChapterManager asks the server for a book's chapter index (funid 4522),
 * BookDownloader stores every chapter (funid 4009) under the book's folder, and the stored files
 * read back with the server gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        GlobalVar.http_host = server.address() + "/api";
        GlobalVar.KA = "device-7";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RequestExecutor.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aDownloadedBookReadsBackOffline() throws Exception {
        Catalog.Book book = server.catalog().book(1001);
        final CountDownLatch done = new CountDownLatch(1);
        ChapterManager manager = ChapterManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.addListener(new DownloadListener2() {
            public void onStart(int bookId) {
                // called once every chapter of the book is stored
                if (bookId == 1001) {
                    done.countDown();
                }
            }

            public void onComplete(int bookId) {
            }

            public void onProgress(int bookId, int chapter) {
            }
        });

        manager.downloadBook(1001, book.name);
        assertTrue("the book's chapters were not all stored", done.await(20, TimeUnit.SECONDS));
        server.stop();
        server = null;

        Context context = RuntimeEnvironment.getApplication();
        for (Catalog.Chapter chapter : book.chapters) {
            File file = new File(PageCache.getPagePath(context, 1001, chapter.id));
            assertTrue(file.getPath(), file.exists());
            BookContent content = read(file);
            assertEquals(chapter.text, content.getContent());
        }
        assertEquals(book.chapters.size(), new ChapterDatabase(context).getBookDownloadCount(1001));
    }

    /** A stored chapter: the app key undone, then the reply header and its one 20007 block. */
    private static BookContent read(File file) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            new DataInputStream(in).readFully(bytes);
        } finally {
            in.close();
        }
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(
                XorCipher.xorText(bytes, GlobalVar.getKA())));
        assertEquals("evrotia", data.readUTF());
        assertEquals("ggbook", data.readUTF());
        int fields = data.readInt();
        for (int i = 0; i < fields; i++) {
            data.readUTF();
            data.readUTF();
        }
        assertEquals(1, data.readInt());
        assertEquals(20007, data.readInt());
        byte[] block = new byte[data.readInt()];
        data.readFully(block);
        return new BookContent(block);
    }
}
