package com.obvino.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.mbook.business.comic.ComicIntroduceActivity;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.data.BookEntry;
import com.obvino.protocol.data.BookInfo;
import com.obvino.protocol.data.RecInfo;
import com.obvino.rank.BookRankActivity;
import com.obvino.ui.TitledScreen;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import bookserver.BookServer;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecViewFactory;

/**
 * The store's list and introduction screens against the book server stand-in: the rank screen
 * lists the server's most read books, a book's introduction shows the book the server describes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StoreScreensTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start(0);
        System.setProperty("mbook.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the screen a recommendation of this JSON opens from the store, as the user's tap does. */
    private static Activity open(String recInfo) throws Exception {
        TitledScreen host = TitledScreen.open();
        RecViewFactory.getInstance().openRecInfo(host, new RecInfo(new JSONObject(recInfo)));
        return follow(host);
    }

    /** Starts the screen the activity asked for. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper until the text shows in the activity's window, or fails. */
    private static void await(Activity a, String text) throws Exception {
        if (!waitForText(a.getWindow().getDecorView(), text)) {
            throw new AssertionError("not shown: " + text);
        }
    }

    /** Writes the screen to target/&lt;name&gt;.png, to be looked at. */
    private static void shot(Activity a, String name) throws Exception {
        // the window's own frames run the covers' fade-in first
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper until text shows under root or the time is up. */
    private static boolean waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (findText(root, text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof BookInfo && text.equals(((BookInfo) item).getBookName())) {
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rankScreenListsTheServersMostReadBooks() throws Exception {
        // The rank tabs come with the start config; here straight from the server's catalogue.
        java.util.List<BookEntry> tabs = new java.util.ArrayList<BookEntry>();
        for (bookserver.Catalog.Rank rank : server.catalog().ranks) {
            tabs.add(new BookEntry(rank.name, rank.id));
        }
        AppConfig.setRankTabs(tabs);
        ActivityController<BookRankActivity> controller = Robolectric.buildActivity(BookRankActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        // The first rank of the catalogue is "Most read": A Clock Without Hands (8100 reads) comes first.
        assertTrue(waitForText(root, "A Clock Without Hands"));
        controller.pause().stop().destroy();
    }

    @Test
    public void introductionShowsTheBook() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class);
        intent.putExtra("bookid", 1002);
        ActivityController<BookIntroductionActivity> controller =
                Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        assertTrue(waitForText(root, "A Clock Without Hands"));
        assertTrue(waitForText(root, "Teodor Vance"));
        controller.pause().stop().destroy();
    }

    @Test
    public void rankLinkListsTheRankPageByPage() throws Exception {
        // rank 2 of the catalogue is "Newest", two books a page: the list's bottom edge, showing
        // on the short first page, asks for the second
        Activity rank = open("{\"rtype\":29,\"name\":\"Newest\",\"href\":\"funid=2\"}");
        await(rank, "Salt Road");
        await(rank, "The Lighthouse Keeper's Map");
        shot(rank, "rank");
        ListView list = (ListView) rank.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(null, 0, 0);
        await(follow(rank), "Mara Quill");
    }

    @Test
    public void featureLinkListsTheFeaturesAndAFeatureItsBooks() throws Exception {
        Activity features = open("{\"rtype\":25,\"name\":\"Features\"}");
        await(features, "Small towns, big mysteries");
        shot(features, "features");
        ((ListView) features.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        Activity feature = follow(features);
        await(feature, "A Clock Without Hands");
        await(feature, "\u6797\u5c0f\u821f");
        shot(feature, "feature");
        ((ListView) feature.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        await(follow(feature), "Teodor Vance");
    }

    @Test
    public void comicLinkShowsTheComicAndItsChapters() throws Exception {
        ComicIntroduceActivity comic = (ComicIntroduceActivity) open(
                "{\"rtype\":22,\"name\":\"Harbour Cats\",\"comicId\":\"c1\"}");
        await(comic, "one stolen sardine");
        // the comic of its category first, then the others
        await(comic, "Lantern Street");
        await(comic, "Sky Salvage");
        // its two preview pictures, from the server's files
        ListView intro = (ListView) ((ViewGroup) comic.findViewById(R.id.horizontal_scroll)).getChildAt(0);
        final ViewGroup previews = (ViewGroup) intro.getAdapter().getView(1, null, intro);
        AccountSession.await("previews", () -> previews.getChildCount() == 2
                && ((ImageView) previews.getChildAt(1)).getDrawable() != null);
        shot(comic, "comic");
        comic.onTabClick(1, null);
        await(comic, "The Storm Night");
        shot(comic, "comic_chapters");
    }

    @Test
    public void comicCategoryLinkListsItsComics() throws Exception {
        Activity category = open("{\"rtype\":24,\"comicCategory\":\"Slice of life\"}");
        await(category, "Lantern Street");
        await(category, "Harbour Cats");
        assertEquals(2, ((ListView) category.findViewById(R.id.listview)).getAdapter().getCount());
        shot(category, "comic_category");
    }
}
