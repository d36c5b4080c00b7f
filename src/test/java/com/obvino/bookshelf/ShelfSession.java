package com.obvino.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.http.RequestExecutor;
import com.obvino.prefs.LocalSettings;
import com.obvino.prefs.UserInfoStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.dao.BookShelfDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the shelf tests share: a user signed in on this device as the login stores it, a fresh
 * book database and shelf sync, and the main screen opened on the shelf.
 */
public final class ShelfSession {

    private ShelfSession() {
    }

    /** Registers a user on the server and stores them as signed in here; the first screen's start. */
    public static UserStore.User signIn(BookServer server, String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserStore.User user = server.users().register(phone, "secret", "Reader");
        GlobalVar.http_host = server.address() + "/api";
        GlobalVar.setGGNum(user.ggid);
        UserModel.ggid = user.ggid;
        UserModel.nickname = user.name;
        UserModel.save();
        UserInfoStore.getInstance().init(app);
        UserInfoStore.getInstance().saveUserInfo();
        // What the first screen's start sets up: settings, the database, the request executor.
        LocalSettings.getInstance().init(app);
        AccountSession.set(BookShelfDao.class, null, "dao", null);
        AccountSession.set(BookManager.class, null, "instance", null);
        AccountSession.set(BookShelfSync.class, null, "instance", null);
        BookManager.getInstance().open(app);
        RequestExecutor.getInstance().init(app);
        BookShelfSync.syncing = false;
        return user;
    }

    public static void closeDatabase() throws Exception {
        Field field = BookManager.class.getDeclaredField("database");
        field.setAccessible(true);
        ((SQLiteDatabase) field.get(BookManager.getInstance())).close();
    }

    /** Opens the main screen with the given intent (or none) and lets its shelf sync run out. */
    public static BookFragmentActivity openMainScreen(Intent intent) throws Exception {
        AccountSession.declare(BookFragmentActivity.class);
        BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && BookShelfSync.needsSync(); i++) {
            idle();
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of a view and the views inside it. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }
}
