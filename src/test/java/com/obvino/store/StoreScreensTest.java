package com.obvino.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvino.store.StoreLinks.await;
import static com.obvino.store.StoreLinks.findText;
import static com.obvino.store.StoreLinks.follow;
import static com.obvino.store.StoreLinks.open;
import static com.obvino.store.StoreLinks.shot;
import static com.obvino.store.StoreLinks.waitForText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import app.activity.mbook.business.comic.ComicIntroduceActivity;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.data.BookEntry;
import com.obvino.protocol.data.BookInfo;
import com.obvino.rank.BookRankActivity;
import com.obvino.view.NetFailShowView;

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

import bookserver.BookServer;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;

/**
 * The store's list and introduction screens against the book server stand-in: the rank screen
 * lists the server's most read books, a book's introduction shows the book the server describes,
 * and the screens a recommendation opens (rank, features, comics) show the server's catalogue.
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

        // A book handed over whole shows its category at once (the server has no 9999 to follow).
        BookInfo given = new BookInfo(new JSONObject("{\"bookid\":9999,\"bookname\":\"Given\",\"status\":1,\"categoryname\":\"Sea Tales\"}"));
        intent.putExtra("BOOKINFO_KEY", given);
        controller = Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup();
        assertTrue(findText(controller.get().getWindow().getDecorView(), "Sea Tales"));
        controller.pause().stop().destroy();
    }

    @Test
    public void introductionKeepsTheBooksShortText() throws Exception {
        Activity book = open("{\"rtype\":1,\"id\":1004,\"name\":\"Salt Road\"}");
        String brief = "traders";
        await(book, brief);
        // past the line check (3 s after layout), which hides only the expand row of a short text
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        View text = book.findViewById(R.id.bookbrief);
        assertTrue(text.isShown());
        assertTrue(((android.widget.TextView) text).getText().toString().contains(brief));
        assertTrue(!book.findViewById(R.id.bookbriefexpand).isShown());
        shot(book, "book_brief");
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
    public void unknownFeatureShowsNothingHereYet() throws Exception {
        Activity feature = open("{\"rtype\":26,\"id\":99,\"name\":\"Gone\"}");
        AccountSession.await("the no-record view", () -> feature.findViewById(R.id.notRecordView).isShown());
        await(feature, feature.getString(R.string.no_record));
        shot(feature, "feature_unknown");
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

    @Test
    public void bookLinkShowsTheBookAndAnUnknownBookFails() throws Exception {
        Activity book = open("{\"rtype\":1,\"id\":1002,\"name\":\"A Clock Without Hands\",\"number\":2}");
        await(book, "Teodor Vance");
        await(book, book.getString(R.string.bookintroductionview_4));
        shot(book, "book");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class).putExtra("bookid", 9999);
        BookIntroductionActivity unknown = Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
        AccountSession.await("the fail view", () -> find(unknown.getWindow().getDecorView(), NetFailShowView.class) != null);
        shot(unknown, "book_unknown");
    }

    /** A shown view of the type under v, or null. */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
