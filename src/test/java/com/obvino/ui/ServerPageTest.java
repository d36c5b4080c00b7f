package com.obvino.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.activity.BookServerPageActivity;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.util.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookserver.BookServer;
import bookserver.Catalog;

/** A server link that the app does not handle itself shows the server's page. */
@RunWith(RobolectricTestRunner.class)
public class ServerPageTest {

    @Test
    public void aServerLinkShowsTheServersPage() throws Exception {
        BookServer server = BookServer.start(0);
        try {
            GlobalVar.http_host = server.address() + "/api";
            TitledScreen screen = TitledScreen.open();
            Intent page = openBookPage(screen);
            assertEquals(BookServerPageActivity.class.getName(), page.getComponent().getClassName());
            BookServerPageActivity shown = Robolectric.buildActivity(BookServerPageActivity.class, page).setup().get();
            assertTrue(texts(shown.getWindow().getDecorView()).contains(server.catalog().book(1001).name));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTextWrappingAtItsLastCharacterShowsWholeOnce() throws Exception {
        // Guards BlockLayout.breakLines: a page text whose first row overflowed exactly at its
        // last character lost that character.
        BookServer server = BookServer.start(0);
        try {
            GlobalVar.http_host = server.address() + "/api";
            TitledScreen screen = TitledScreen.open();
            Paint paint = new Paint();
            paint.setTextSize(GlobalVar.ocWebFontSize);
            Catalog.Book book = server.catalog().book(1001);
            // The intro follows the author on a row between 10 px paddings, one 'x' past its end.
            int room = (int) DensityUtil.screenWidth - 2 * 10;
            for (int i = 0; i < book.author.length(); i++) room -= (int) paint.measureText(book.author, i, i + 1);
            book.intro = new String(new char[room / (int) paint.measureText("x") + 1]).replace('\0', 'x');
            Intent page = openBookPage(screen);
            final StringBuilder drawn = new StringBuilder();
            Robolectric.buildActivity(BookServerPageActivity.class, page).setup().get()
                    .getWindow().getDecorView().draw(new Canvas() {
                @Override public void drawText(String text, float x, float y, Paint p) { drawn.append(text); }
            });
            assertEquals("the intro is drawn whole, once", 1, drawn.toString().split(book.intro, -1).length - 1);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTipWithoutANoteAndAQqShareLinkRun() {
        TitledScreen screen = TitledScreen.open();
        // A tip in the text (TouchHandler) names no note to open (outx).
        assertTrue(ProtocolHandler.handleUrlSimple(screen, null, "local://?funid=-1191&msg=Footnote&x=10&y1=10&y2=30", 0));
        // QQ is not installed here, so the share is cancelled.
        assertTrue(ProtocolHandler.handleUrlSimple(screen, null, "local://?funid=-1200&keytype=1&title=Book&outx=", 0));
    }

    /** The screen that a link to book 1001's server page (funid 4001) starts from this screen. */
    private static Intent openBookPage(TitledScreen screen) throws Exception {
        ProtocolHandler.handleUrlSimple(screen, null, "?funid=4001&id=1001", 0);
        Intent page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("the server's page opens", page);
        return page;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
