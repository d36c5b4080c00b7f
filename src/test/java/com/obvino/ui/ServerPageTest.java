package com.obvino.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.activity.BookServerPageActivity;
import com.obvino.protocol.ProtocolHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookserver.BookServer;

/** A server link that the app does not handle itself shows the server's page. */
@RunWith(RobolectricTestRunner.class)
public class ServerPageTest {

    @Test
    public void aServerLinkShowsTheServersPage() throws Exception {
        BookServer server = BookServer.start(0);
        try {
            GlobalVar.http_host = server.address() + "/api";
            TitledScreen screen = TitledScreen.open();
            ProtocolHandler.handleUrlSimple(screen, null, "?funid=4001&id=1001", 0);
            Intent page = null;
            for (int i = 0; i < 100 && page == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                page = shadowOf(screen).getNextStartedActivity();
            }
            assertNotNull("the server's page opens", page);
            assertEquals(BookServerPageActivity.class.getName(), page.getComponent().getClassName());
            BookServerPageActivity shown = Robolectric.buildActivity(BookServerPageActivity.class, page).setup().get();
            assertTrue(texts(shown.getWindow().getDecorView()).contains(server.catalog().book(1001).name));
        } finally {
            server.stop();
        }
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
