package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.concurrent.Callable;

import bookserver.BookServer;
import bookserver.Catalog;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.pop_dialog.MultiPurposeDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The promo popup: a pop record the book server stand-in sends with the reading time's reply
 * (ReadingUploadTask) opens MultiPurposeDialog, whose click is reported back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoPopupTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Test
    public void aPromotionPopsUpOnTheTimerAndRecordsItsClick() throws Exception {
        final UserStore.User user = OnlineReader.signedIn(server);
        BookReadActivity.timerDuration = 300;
        AccountSession.runningTask(BookReadActivity.class);
        final BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(1003), R.id.button_left);
        OnlineReader.chapter(1);
        // the reading time's reply carries a pop record: the most read book, not this one
        Intent inform = OnlineReader.started("the popup", reader);
        InformActivity pop = Robolectric.buildActivity(InformActivity.class, inform).setup().get();
        Intent open = shadowOf(pop).getNextStartedActivity();
        assertEquals(MultiPurposeDialog.class.getName(), open.getComponent().getClassName());
        MultiPurposeDialog dialog = Robolectric.buildActivity(MultiPurposeDialog.class, open).setup().visible().get();
        Catalog.Book promoted = server.catalog().book(1002);
        TextView button = (TextView) dialog.findViewById(R.id.btn_pop_dialog_right);
        assertEquals("Read " + promoted.name, button.getText().toString());
        assertTrue(((ImageView) dialog.findViewById(R.id.iv_pop_dialog_pic)).getDrawable() != null);
        OnlineReader.shot(dialog, "promo-popup");

        button.performClick();
        OnlineReader.await("the click reported", new Callable<Boolean>() {
            public Boolean call() {
                return server.reading().clicked(user, 1002);
            }
        });
    }
}
