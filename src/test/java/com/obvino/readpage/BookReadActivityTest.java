package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.jb.reader.view.PageReadView;
import com.jb.text.reader.Book;
import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.prefs.LocalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import jb.activity.mbook.BurnApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A local TXT book opened as the shelf opens it (funid -8) on the reading screen, and a page turned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
        set(BurnApp.class, null, "currentLocale", Locale.SIMPLIFIED_CHINESE);
        LocalSettings.getInstance().init(RuntimeEnvironment.getApplication());
        BookManager.getInstance().open(RuntimeEnvironment.getApplication());
        // a page mode the page view knows
        GlobalVar.setFlipPageMode("水平滑屏");
        // neither portrait nor landscape: the reader leaves the orientation alone
        GlobalVar.canvasMode = 2;
    }

    @Test
    public void aTextBookOpensAndTurnsAPage() throws Exception {
        StringBuilder text = new StringBuilder("第一章 出发\n");
        for (int i = 0; i < 400; i++) {
            text.append("山间的小路弯弯曲曲，第").append(i).append("行。\n");
        }
        File file = tmp.newFile("novel.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        String path = file.getPath();

        // As the shelf opens a local book: no chapter or position yet.
        BookReadActivity.startReadActivityWithPercent(RuntimeEnvironment.getApplication(), 0, path,
                Book.getFormat(path), -1, -1, 0, 0, -2f);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(BookReadActivity.class, intent).setup();

        PageReadView view = waitFor(null, 0);
        assertNotNull("no page was shown", view);
        int first = view.getFirstLineWordIndex();
        view.onNextPage();
        waitFor(view, first);
        assertTrue("the page did not turn", view.getFirstLineWordIndex() > first);
    }

    /**
     * Runs the main looper and draws the page view (a page turn moves as it is drawn) until it shows
     * a page whose first word is past the given one.
     */
    private static PageReadView waitFor(PageReadView view, int after) throws Exception {
        Canvas canvas = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            PageReadView current = PageReadView.getInstance();
            if (current != null && current.getWidth() > 0) {
                if (canvas == null) {
                    canvas = new Canvas(Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888));
                }
                current.draw(canvas);
                if (current.getCurSegment() != null && (view == null || current.getFirstLineWordIndex() > after)) {
                    return current;
                }
            }
            Thread.sleep(20);
        }
        return PageReadView.getInstance();
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
