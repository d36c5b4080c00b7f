package com.obvino.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.protocol.data.BookInfo;
import com.obvino.protocol.data.RecInfo;
import com.obvino.ui.TitledScreen;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

import jb.activity.mbook.ViewFactory.RecViewFactory;

/** The store's screens as a user reaches them: opened from a recommendation, waited for by their text. */
public final class StoreLinks {

    private StoreLinks() {
    }

    /** Opens the screen a recommendation of this JSON opens from the store, as the user's tap does. */
    public static Activity open(String recInfo) throws Exception {
        TitledScreen host = TitledScreen.open();
        RecViewFactory.getInstance().openRecInfo(host, new RecInfo(new JSONObject(recInfo)));
        return follow(host);
    }

    /** Starts the screen the activity asked for. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper until the text shows in the activity's window, or fails. */
    public static void await(Activity a, String text) throws Exception {
        if (!waitForText(a.getWindow().getDecorView(), text)) {
            throw new AssertionError("not shown: " + text);
        }
    }

    /** Writes the screen to target/&lt;name&gt;.png, to be looked at. */
    public static void shot(Activity a, String name) throws Exception {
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
    public static boolean waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (findText(root, text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static boolean findText(View v, String text) {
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
}
