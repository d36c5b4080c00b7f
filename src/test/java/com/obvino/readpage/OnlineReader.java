package com.obvino.readpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jb.reader.view.PageReadView;
import com.obvino.GlobalVar;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.prefs.UserInfoStore;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;
import bookserver.UserStore;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** What the online reading tests share: a book opened from its book page, page turns, pictures. */
final class OnlineReader {

    private static ActivityController<BookReadActivity> reading;

    private OnlineReader() {
    }

    /** The book page of a book, as a link opens it, once its read button shows. */
    static BookIntroductionActivity bookPage(int bookId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class);
        intent.putExtra("bookid", bookId);
        final BookIntroductionActivity page = Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
        await("the read button", new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.button_left).isShown();
            }
        });
        return page;
    }

    /** Taps the book page's read button and opens the reading screen it starts. */
    static BookReadActivity read(Activity page, int buttonId) throws Exception {
        page.findViewById(buttonId).performClick();
        return follow(page);
    }

    /** Opens the reading screen that the given screen starts. */
    static BookReadActivity follow(Activity from) throws Exception {
        Intent open = started("the reading screen", from);
        if (!BookReadActivity.class.getName().equals(open.getComponent().getClassName())) {
            throw new AssertionError("opened " + open);
        }
        reading = Robolectric.buildActivity(BookReadActivity.class, open).setup().visible();
        return reading.get();
    }

    /** Waits until the given screen starts another and gives the intent it started it with. */
    static Intent started(String what, final Activity from) throws Exception {
        final Intent[] open = new Intent[1];
        await(what, new Callable<Boolean>() {
            public Boolean call() {
                open[0] = shadowOf(from).getNextStartedActivity();
                return open[0] != null;
            }
        });
        return open[0];
    }

    /** Leaves the reading screen last opened, as the back key does once it has finished. */
    static void leave() {
        reading.pause().stop().destroy();
    }

    /** Waits until the page view shows the given chapter. */
    static PageReadView chapter(final int id) throws Exception {
        await("chapter " + id, new Callable<Boolean>() {
            public Boolean call() {
                PageReadView v = PageReadView.getInstance();
                return v != null && v.getWidth() > 0 && v.getCurSegment() != null
                        && v.getCurSegment().getEndOffset() == id;
            }
        });
        return PageReadView.getInstance();
    }

    /** Turns a page forward and draws the page view while the turn moves (it moves as it is drawn). */
    static void turn() throws Exception {
        PageReadView view = PageReadView.getInstance();
        view.onNextPage();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            PageReadView.getInstance().draw(canvas);
            Thread.sleep(20);
        }
    }

    /** The server's user of this device, signed in here, with storage mounted as on a device. */
    static UserStore.User signedIn(BookServer server) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserStore.User user = server.users().loginDevice(GlobalVar.getKA());
        // stored as the login stores it
        GlobalVar.setGGNum(user.ggid);
        UserModel.ggid = user.ggid;
        UserModel.save();
        UserInfoStore.getInstance().init(RuntimeEnvironment.getApplication());
        UserInfoStore.getInstance().saveUserInfo();
        return user;
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A picture of the screen as it is laid out once its moves have ended, under target/. */
    static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** A picture of a window (a dialog's) as it is laid out, under target/. */
    static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
