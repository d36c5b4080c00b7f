package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jb.book.render.ReaderControl;
import com.jb.f.layout.TextLine;
import com.jb.page.PageView;
import com.jb.reader.view.PageReadView;
import com.jb.text.reader.TestBooks;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.database.BookManager;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.prefs.LocalSettings;
import com.obvino.recentlyread.BookRecentlyReadActivity;
import com.obvino.setting.ReadSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Local books as a user has them: opened through the main screen's file filter, listed on the
 * shelf, read in the reading screen and reopened at the place they were left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BurnApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBooksTest {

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
    }

    @Test
    public void everyFormatTurnsForwardAndBackInEveryPageMode() throws Exception {
        File dir = tmp.getRoot();
        String text = TestBooks.novel();
        StringBuilder umdText = new StringBuilder("第一章\u2029");
        for (int i = 0; i < 300; i++)
            umdText.append("Line ").append(i).append(" of the road.\u2029");
        File[] books = {
                TestBooks.write(new File(dir, "utf.txt"), text.getBytes("UTF-8")),
                TestBooks.write(new File(dir, "gbk.txt"), text.getBytes("GBK")),
                TestBooks.epub(new File(dir, "sea.epub"), "Sea", new String[][] {
                        {"Morning", text.substring(0, 1500)}, {"Noon", text.substring(1500, 3000)}}),
                TestBooks.umd(new File(dir, "wood.umd"), "Wood", new String[] {"第一章"}, new String[] {umdText.toString()})};
        String[] modes = {"rb_page_mode_none", "rb_page_mode_slide", "rb_page_mode_curl", "rb_page_mode_scroll"};
        for (String mode : modes) {
            // The mode is chosen where the reader's settings are.
            ReadSettingActivity settings = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
            settings.findViewById(settings.getResources().getIdentifier(mode, "id", settings.getPackageName())).performClick();
            for (File book : books) {
                String name = book.getName().substring(0, book.getName().indexOf('.'));
                BookFragmentActivity main;
                if (mode.equals(modes[0])) {
                    // first through the file filter, which puts it on the shelf
                    main = ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(book)));
                } else {
                    main = ShelfSession.openMainScreen(null);
                    RecyclerView shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
                    for (int i = 0; i < shelf.getChildCount(); i++)
                        if (ShelfSession.texts(shelf.getChildAt(i)).contains(name))
                            shelf.getChildAt(i).performClick();
                }
                ActivityController<BookReadActivity> reader = openReader(main);
                int first = waitForPage(-1).getFirstLineWordIndex();
                String where = name + " in " + mode;
                // A tap on the right turns forward and one on the left back; the scrolling mode
                // scrolls on a drag up or down.
                boolean scrolls = mode.equals("rb_page_mode_scroll");
                if (scrolls)
                    drag(-0.9f);
                else
                    tap(0.9f);
                int next = waitForPage(first).getFirstLineWordIndex();
                assertTrue(where + " did not turn forward", next > first);
                shot(name + "-" + mode + ".png");
                if (scrolls)
                    drag(0.9f);
                else
                    tap(0.1f);
                int back = waitForPage(next).getFirstLineWordIndex();
                assertTrue(where + " did not turn back", scrolls ? back < next : back == first);
                reader.pause().stop().destroy();
                ShelfSession.idle();
            }
        }
    }

    @Test
    public void theReadingMenuListsTheContentsAndJumps() throws Exception {
        String text = TestBooks.novel();
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), text.getBytes("UTF-8"));
        BookFragmentActivity main = ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        BookReadActivity reader = openReader(main).get();
        waitForPage(-1);
        // the chapters are found as the book opens
        for (int i = 0; i < 100 && ReaderControl.getInstance().getCurrentItem().keywords.size() < 3; i++)
            Thread.sleep(50);

        // A tap in the middle shows the menu; its contents entry lists the book's chapters.
        tap(0.5f, 0.5f);
        ShelfSession.idle();
        reader.findViewById(R.id.tvCata).performClick();
        ShelfSession.idle();
        ListView contents = lists(reader.getReadView()).get(0);
        assertTrue(ShelfSession.texts(contents).containsAll(Arrays.asList("第一章 出发", "第二章 归来", "第三章 远行")));
        shot("contents.png");
        // A chapter tapped opens there.
        contents.performItemClick(contents.getChildAt(2), 2, 0);
        waitForPage(0);
        assertTrue(pageText(), pageText().contains("第三章 远行"));
        settle();
        shot("contents-jump.png");

        // The menu's "•••" bookmark entry keeps this place; the Bookmarks tab lists it.
        String marked = pageText();
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.fl_to_more).performClick();
        ShelfSession.idle();
        inWindows(R.id.tv_book_tag).performClick();
        int at = PageReadView.getInstance().getFirstLineWordIndex();
        tap(0.9f);
        waitForPage(at);
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvCata).performClick();
        ShelfSession.idle();
        findByText(reader.getReadView(), reader.getString(R.string.readhelpview_2)).performClick();
        settle();
        ListView marks = lists(reader.getReadView()).get(1);
        assertEquals(1, marks.getAdapter().getCount());
        shot("bookmarks.png");
        // A tap on it goes back there.
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        ShelfSession.idle();
        waitForPage(-1);
        // (a TXT place past its first 4096 characters opens on the page that holds its line)
        assertTrue(pageText(), Arrays.asList(pageText().split("\\|")).contains(marked.split("\\|")[0]));

        // Checked and deleted, it is gone.
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvCata).performClick();
        findByText(reader.getReadView(), reader.getString(R.string.readhelpview_2)).performClick();
        ShelfSession.idle();
        marks = lists(reader.getReadView()).get(1);
        marks.getChildAt(0).findViewById(R.id.issel).performClick();
        reader.getReadView().findViewById(R.id.groupthree).performClick();
        assertEquals(0, marks.getAdapter().getCount());
        assertEquals(0, BookManager.getInstance().getSection(reader.getReadController().getBookId()).items.size());
    }

    @Test
    public void theReadingMenuSeeksAndChangesTheLook() throws Exception {
        String text = TestBooks.novel();
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), text.getBytes("UTF-8"));
        BookReadActivity reader = openReader(ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))).get();
        waitForPage(-1);
        int lines = pageText().split("\\|").length;

        // The progress bar dragged to half way shows the middle of the book.
        tap(0.5f, 0.5f);
        SeekBar progress = (SeekBar) reader.findViewById(R.id.seek_progress);
        progress.setProgress(50);
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 50, true);
        int middle = waitForPage(0).getFirstLineWordIndex();
        assertTrue(middle + " is not half way", Math.abs(middle - text.length() / 2) < 200);

        // Night, then a theme (which is a day theme), then a larger font.
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvDayOrNight).performClick();
        ShelfSession.idle();
        assertEquals(1, GlobalVar.skinSetting);
        waitForPage(-1);
        shot("night.png");
        int nightColor = pixel();
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvSetting).performClick();
        ViewGroup themes = (ViewGroup) reader.findViewById(R.id.ly_theme);
        themes.getChildAt(themes.getChildCount() - 1).performClick();
        ShelfSession.idle();
        assertEquals(2, GlobalVar.skinSetting);
        reader.findViewById(R.id.tvFontPlus).performClick();
        reader.findViewById(R.id.tvFontPlus).performClick();
        ShelfSession.idle();
        reader.hideMenu();
        waitForPage(-1);
        for (int i = 0; i < 100 && pageText().split("\\|").length >= lines; i++) {
            Thread.sleep(50);
            waitForPage(-1);
        }
        assertTrue("fewer lines in a larger font", pageText().split("\\|").length < lines);
        assertTrue(pixel() != nightColor);
        shot("theme-font.png");
    }

    @Test
    public void autoReadTurnsThePages() throws Exception {
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), TestBooks.novel().getBytes("UTF-8"));
        BookReadActivity reader = openReader(ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))).get();
        int first = waitForPage(-1).getFirstLineWordIndex();

        // The menu's auto-read tab starts it; its panel sets the pace ("A page every 36s" at
        // first; here its "-" down to 1s, which a new start takes).
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvAotuReader).performClick();
        for (int i = 0; i < 40; i++)
            reader.findViewById(R.id.autoreader_reduction).performClick();
        reader.findViewById(R.id.tvAotuReader).performClick();
        int second = waitForPage(first).getFirstLineWordIndex();
        assertTrue(second > first);
        assertTrue(waitForPage(second).getFirstLineWordIndex() > second);
        shot("auto-read.png");
    }

    @Test
    public void volumeKeysTurnPagesOnceSwitchedOn() throws Exception {
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), TestBooks.novel().getBytes("UTF-8"));
        BookFragmentActivity main = ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        ActivityController<BookReadActivity> reader = openReader(main);
        int first = waitForPage(-1).getFirstLineWordIndex();
        // off at first: the key is the system's
        assertFalse(press(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN));

        // Switched on in the reading menu's further settings, the keys turn forward and back.
        tap(0.5f, 0.5f);
        reader.get().findViewById(R.id.tvSetting).performClick();
        reader.get().findViewById(R.id.tvMoreSetting).performClick();
        Intent more = shadowOf(reader.get()).getNextStartedActivity();
        ActivityController<ReadSettingActivity> settings = Robolectric.buildActivity(ReadSettingActivity.class, more).setup();
        shot(settings.get(), "read-settings.png");
        settings.get().findViewById(R.id.cb_volume_keys).performClick();
        settings.pause().stop().destroy();
        reader.pause().resume();
        assertTrue(press(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN));
        int next = waitForPage(first).getFirstLineWordIndex();
        assertTrue(next > first);
        press(reader.get(), KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(first, waitForPage(next).getFirstLineWordIndex());
        assertTrue(LocalSettings.getInstance().getBoolean("volumeSwitch", false));
    }

    private static boolean press(Activity activity, int key) {
        boolean down = activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        return activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)) && down;
    }

    /** The colour of the page's background near its bottom left corner. */
    static int pixel() {
        PageReadView page = PageReadView.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, page.getHeight() / 2);
    }

    // ---- helpers ----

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

    private static MotionEvent offset(MotionEvent event, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        event.offsetLocation(at[0], at[1]);
        return event;
    }

    /** Follows the reading screen the activity started, as the system would. */
    private static ActivityController<BookReadActivity> openReader(Activity from) throws Exception {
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
                LocalBooksTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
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
