package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jb.f.layout.TextLine;
import com.jb.page.PageView;
import com.jb.reader.view.PageReadView;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.ShelfSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.BurnApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the local-book screen tests share (each job has its own test class, so its own JVM: the
 * reader's singletons outlive a test): a signed-in user with a fresh shelf, the book server
 * stand-in, books written in a temporary folder, and the reader driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BurnApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LocalBookScreen {

    private static BookServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShelfSession.signIn(server, "5551" + System.nanoTime() % 100000);
        GlobalVar.setFlipPageMode("水平滑屏");
        // neither portrait nor landscape: the reader leaves the orientation alone
        GlobalVar.canvasMode = 2;
    }

    @After
    public void closeDatabase() throws Exception {
        ShelfSession.closeDatabase();
    }

    /** A tap on the page at the given share of its width, low on the page (clear of the menu band). */
    static void tap(float across) {
        tap(across, 0.85f);
    }

    /** A tap on the page at the given shares of its width and height. */
    static void tap(float across, float high) {
        PageReadView page = PageReadView.getInstance();
        float x = page.getWidth() * across, y = page.getHeight() * high;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        page.getRootView().dispatchTouchEvent(offset(down, page));
        page.getRootView().dispatchTouchEvent(offset(up, page));
    }

    /** A slow drag down the page by the given share of its height (negative: up). */
    static void drag(float share) throws Exception {
        PageReadView page = PageReadView.getInstance();
        float x = page.getWidth() / 2f, y = page.getHeight() * (share < 0 ? 0.95f : 0.05f);
        long now = android.os.SystemClock.uptimeMillis();
        page.getRootView().dispatchTouchEvent(offset(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0), page));
        for (int i = 1; i <= 10; i++)
            page.getRootView().dispatchTouchEvent(offset(MotionEvent.obtain(now, now + i * 100,
                    MotionEvent.ACTION_MOVE, x, y + page.getHeight() * share * i / 10, 0), page));
        page.getRootView().dispatchTouchEvent(offset(MotionEvent.obtain(now, now + 1100,
                MotionEvent.ACTION_UP, x, y + page.getHeight() * share, 0), page));
    }

    static MotionEvent offset(MotionEvent event, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        event.offsetLocation(at[0], at[1]);
        return event;
    }

    /** Follows the reading screen the activity started, as the system would. */
    static ActivityController<BookReadActivity> openReader(Activity from) throws Exception {
        Intent read = null;
        for (int i = 0; i < 100 && read == null; i++) {
            ShelfSession.idle();
            read = shadowOf(from).getNextStartedActivity();
            if (read == null)
                read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (read == null)
                Thread.sleep(50);
        }
        assertNotNull("no screen was started", read);
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        return Robolectric.buildActivity(BookReadActivity.class, read).setup();
    }

    /**
     * Runs the main looper and draws the page view until it shows a page whose first word is not
     * the given one (-1: any page).
     */
    static PageReadView waitForPage(int not) throws Exception {
        Canvas canvas = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShelfSession.idle();
            PageReadView current = PageReadView.getInstance();
            if (current != null && current.getWidth() > 0) {
                if (canvas == null)
                    canvas = new Canvas(Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888));
                current.draw(canvas);
                if (current.getCurSegment() != null && current.getFirstLineWordIndex() != not)
                    return current;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page besides " + not);
    }

    /** A view with the given id in any window on screen (activities, dialogs, popups). */
    static View inWindows(int id) {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                LocalBookScreen.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        for (View root : ReflectionHelpers.<List<View>>getField(global, "mViews"))
            if (root.findViewById(id) != null)
                return root.findViewById(id);
        throw new AssertionError("not on screen: " + id);
    }

    /** The view inside the given one that shows the text. */
    static View findByText(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The lists inside a view, in layout order. */
    static List<ListView> lists(View view) {
        List<ListView> result = new ArrayList<ListView>();
        if (view instanceof ListView)
            result.add((ListView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(lists(((ViewGroup) view).getChildAt(i)));
        return result;
    }

    /** Lets the screen's slide between the contents and the page run to its end. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            BookReadActivity.getInstance().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The lines of the page the reader shows first. */
    static String pageText() {
        PageView view = ReflectionHelpers.getField(PageReadView.getInstance(), "pageView");
        StringBuilder text = new StringBuilder();
        for (Object line : view.getFirstPage().getItems())
            text.append(((TextLine) line).getText()).append('|');
        return text.toString();
    }

    /** Writes a picture of the reading screen to target/. */
    static void shot(String name) throws Exception {
        shot(BookReadActivity.getInstance(), name);
    }

    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target", name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
