package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jb.text.reader.TestBooks;
import com.obvino.bookshelf.ShelfSession;

import java.io.File;

import jb.activity.mbook.R;

import org.junit.Test;

/** Auto-read, started from the reading menu. */
public class AutoReadTest extends LocalBookScreen {

    @Test
    public void autoReadTurnsThePages() throws Exception {
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), TestBooks.novel().getBytes("UTF-8"));
        BookReadActivity reader = openReader(ShelfSession.openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))).get();
        int first = waitForPage(-1).getFirstLineWordIndex();

        // The menu's auto-read tab starts it; its panel sets the pace ("A page every 36s" at
        // first; here its "-" down to 1s, which a new start takes).
        tap(0.5f, 0.5f);
        reader.findViewById(R.id.tvAotuReader).performClick();
        assertEquals("A page every 36s", ((TextView) reader.findViewById(R.id.autoreader_timetext)).getText().toString());
        for (int i = 0; i < 40; i++)
            reader.findViewById(R.id.autoreader_reduction).performClick();
        reader.findViewById(R.id.tvAotuReader).performClick();
        int second = waitForPage(first).getFirstLineWordIndex();
        assertTrue(second > first);
        assertTrue(waitForPage(second).getFirstLineWordIndex() > second);
        shot("auto-read.png");
    }
}
