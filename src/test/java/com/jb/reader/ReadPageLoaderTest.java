package com.jb.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.jb.chapter.ChapterManager;
import com.jb.reader.view.PageCache;
import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.http.RequestExecutor;
import com.obvino.util.XorCipher;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import bookserver.BookServer;
import bookserver.Catalog;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.bean.new1.BookContentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Online reading: ReadPageLoader asks the server for a chapter (c=Api&amp;m=home&amp;a=content),
 * keeps the reply in the page cache, and preloads the chapter after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPageLoaderTest {

    /** A plain screen on BaseActivity, the reader's dialog host. */
    public static class ReadingScreen extends BaseActivity {
    }

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        GlobalVar.http_host = server.address() + "/api";
        GlobalVar.KA = "device-8";
        // neither portrait nor landscape: the loader leaves the orientation alone
        GlobalVar.canvasMode = 2;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
        RequestExecutor.getInstance().init(RuntimeEnvironment.getApplication());
        BookManager.getInstance().open(RuntimeEnvironment.getApplication());
        ChapterManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChapterAndTheNextOneComeFromTheServer() throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.name = ReadingScreen.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        ReadingScreen screen = Robolectric.buildActivity(ReadingScreen.class).setup().get();
        Catalog.Book book = server.catalog().book(1001);

        ReadPageLoader loader = new ReadPageLoader(screen, null, "bookid=1001&bookname=" + book.name);
        loader.loadBook(GlobalVar.http_host + "?m=home&c=Api&a=content&userid=&bookid=1001&chapter_id=2&p=2&isuser=1&iprt=1");

        File second = new File(PageCache.getPagePath(screen, 1001, 2));
        File third = new File(PageCache.getPagePath(screen, 1001, 3));
        long end = System.currentTimeMillis() + 20000;
        while (!(second.exists() && third.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300); // the last file's write to end
        assertTrue("chapter 2 was not loaded", second.exists());
        assertTrue("chapter 3 was not preloaded", third.exists());
        assertEquals(book.chapter(2).text, read(second).getBook_content());
        assertEquals(book.chapter(3).title, read(third).getBook_chap_name());
        assertEquals(book.chapter(3).text, read(third).getBook_content());
        assertEquals(book.name, loader.getDisplayName());
    }

    /** A cached page: the app key undone, then the content JSON as the server sent it. */
    private static BookContentInfo read(File file) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            new DataInputStream(in).readFully(bytes);
        } finally {
            in.close();
        }
        return JSON.parseObject(new String(XorCipher.xorText(bytes, GlobalVar.getKA()), "UTF-8"),
                BookContentInfo.class);
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
