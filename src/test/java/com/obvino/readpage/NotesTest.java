package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.jb.f.layout.TextLine;
import com.jb.f.layout.TextPage;
import com.jb.page.PageView;
import com.jb.page.PagedListView;
import com.jb.page.RemarkSelector;
import com.jb.reader.view.PageReadView;
import com.jb.text.reader.TestBooks;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.notes.Notes;
import com.obvino.protocol.data.NoteInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Notes made from a selection in the two page modes that start one on a long press. */
public class NotesTest extends LocalBookScreen {

    @Test
    public void aLongPressMakesANoteInTheScrollingModes() throws Exception {
        File file = TestBooks.write(new File(tmp.getRoot(), "river.txt"), TestBooks.novel().getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        int made = 0;
        for (String mode : new String[] {"无翻页效果", "上下滑屏"}) {
            GlobalVar.setFlipPageMode(mode);
            BookReadActivity reader = openReader(ShelfSession.openMainScreen(view)).get();
            waitForPage(-1);
            float[] at = at(1);
            makeNote(reader, mode, at);
            List<NoteInfo> notes = Notes.load(String.valueOf(reader.getReadController().getBookId()), -1);
            assertEquals(mode, ++made, notes.size());
            // The page's notes (its chapter's) list it, drawn under the text; a tap on it shows it.
            NoteInfo note = notes.get(made - 1);
            TextPage first = firstPage();
            for (int i = 0; i < 100 && !listed(first, note); i++) {
                Thread.sleep(20);
                waitForPage(-1);
            }
            assertTrue(mode, listed(first, note));
            shot("note-" + made + ".png");
            // Once its OK closes it, a second note is made and the first shown again.
            findByText(showNote(mode, at, note).getContentView(), reader.getString(android.R.string.ok)).performClick();
            ShelfSession.idle();
            makeNote(reader, mode, at(3));
            assertEquals(mode, ++made, Notes.load(String.valueOf(reader.getReadController().getBookId()), -1).size());
            showNote(mode, at, note);
            shot("note-shown-" + made + ".png");
            RemarkSelector.dismissPopup();
            reader.finish();
        }
    }

    private static TextPage firstPage() {
        return ReflectionHelpers.<PageView>getField(PageReadView.getInstance(), "pageView").getFirstPage();
    }

    /** A place on the screen inside the first page's given line. */
    private static float[] at(int item) {
        PageReadView page = PageReadView.getInstance();
        PageView pages = ReflectionHelpers.getField(page, "pageView");
        TextPage first = pages.getFirstPage();
        TextLine line = first.getItems().get(item);
        float x = line.left + page.getWidth() / 4, y = first.toScreenY(line.top) + 5;
        if (pages instanceof PagedListView) {
            // pages there lie one under another: the first one's place on the screen
            Object queued = ReflectionHelpers.<List<?>>getField(pages, "pageQueue").get(0);
            y += ReflectionHelpers.<Float>callInstanceMethod(pages, "getItemY",
                    ReflectionHelpers.ClassParameter.from(queued.getClass(), queued));
        }
        return new float[] {x, y};
    }

    /** A long press there selects; lifted, it offers the note, which its OK keeps. */
    private static void makeNote(BookReadActivity reader, String mode, float[] at) {
        PageReadView page = PageReadView.getInstance();
        long now = android.os.SystemClock.uptimeMillis();
        page.getRootView().dispatchTouchEvent(offset(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0), page));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(mode, RemarkSelector.getInstance().hasActiveHandle());
        now = android.os.SystemClock.uptimeMillis();
        page.getRootView().dispatchTouchEvent(offset(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0), page));
        ShelfSession.idle();
        PopupWindow offer = ReflectionHelpers.getStaticField(RemarkSelector.class, "currentPopup");
        assertTrue(mode, offer != null && offer.isShowing());
        findByText(offer.getContentView(), reader.getString(android.R.string.ok)).performClick();
        ShelfSession.idle();
    }

    /** A tap there shows the note. */
    private static PopupWindow showNote(String mode, float[] at, NoteInfo note) {
        PageReadView page = PageReadView.getInstance();
        tap(at[0] / page.getWidth(), at[1] / page.getHeight());
        PopupWindow shown = ReflectionHelpers.getStaticField(RemarkSelector.class, "currentPopup");
        assertTrue(mode, shown != null && shown.isShowing() && ShelfSession.texts(shown.getContentView()).get(0)
                .contains(note.getContent()));
        return shown;
    }

    private static boolean listed(TextPage page, NoteInfo note) {
        for (NoteInfo shown : page.getNotes() == null ? new ArrayList<NoteInfo>() : page.getNotes())
            if (shown.getPId() == note.getPId() && shown.getBeginIndex() == note.getBeginIndex())
                return true;
        return false;
    }
}
