package com.obvino.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvino.GlobalVar;
import com.obvino.http.RequestExecutor;
import com.obvino.protocol.data.BookInfo;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;
import bookserver.Catalog;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A category's book list (funid 4516) shows the books the server stand-in has in that category. */
@RunWith(RobolectricTestRunner.class)
public class BookCategoryBookListActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        GlobalVar.http_host = server.address() + "/api";
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
        // the locale that BurnApp.onCreate sets, read by every screen on BaseActivity
        set(BurnApp.class, null, "currentLocale", Locale.US);
        RequestExecutor.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheBooksOfTheCategory() throws Exception {
        Catalog.Category category = server.catalog().category(1);
        List<String> expected = new ArrayList<String>();
        for (Catalog.Book book : server.catalog().booksInCategory(category.id)) {
            expected.add(book.name);
        }

        ActivityInfo info = new ActivityInfo();
        info.name = BookCategoryBookListActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        // as a server link gives it: st, name, lid, mid, id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCategoryBookListActivity.class);
        intent.putStringArrayListExtra("data",
                new ArrayList<String>(Arrays.asList("0", category.name, "0", "0", Integer.toString(category.id))));
        BookCategoryBookListActivity screen =
                Robolectric.buildActivity(BookCategoryBookListActivity.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.listview);
        List<String> shown = new ArrayList<String>();
        long end = System.currentTimeMillis() + 20000;
        while (shown.size() < expected.size() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof BookInfo) {
                    shown.add(((BookInfo) adapter.getItem(i)).getBookName());
                }
            }
        }
        assertEquals(expected, shown);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(screen.findViewById(R.id.topview).isShown());
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
