package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.jb.text.reader.TestBooks;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.prefs.LocalSettings;
import com.obvino.setting.ReadSettingActivity;

import java.io.File;

import jb.activity.mbook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Page turns with the volume keys, switched on in the reading settings. */
public class VolumeKeysTest extends LocalBookScreen {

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
}
