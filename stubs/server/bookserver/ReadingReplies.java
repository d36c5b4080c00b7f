/*
 * Stand-in for the app's book server (test code, not part of the app): the reader's contents
 * (c=Api&m=home&a=directory) and the reading time it reports (a=experienceup), computed from the
 * catalogue and the users' reading.
 */
package bookserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The replies are JSON text (the app reads them as plain JSON, PROTOCOL_JSON_PARSRE).
 */
public class ReadingReplies {

    private final Catalog catalog;
    private final Replies replies;
    /** Minutes read this week, by account number. */
    private final Map<String, Integer> weekMinutes = new HashMap<String, Integer>();

    public ReadingReplies(Catalog catalog, Replies replies) {
        this.catalog = catalog;
        this.replies = replies;
    }

    /**
     * a=directory: bookid, page_size, page_index (1-based). DirView's JSON: dirs of {chap_id,
     * chap_name, free_type}; free_type 1 for a chapter the user may read (a free chapter, a free
     * book, a VIP user, a bought chapter), 0 for one to buy.
     */
    public byte[] directory(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
        if (book == null) {
            return Replies.status(1, "no such book");
        }
        UserStore.User user = replies.identify(r);
        int size = Math.max(1, r.getInt(200, "page_size"));
        int first = (Math.max(1, r.getInt(1, "page_index")) - 1) * size;
        List<Object> dirs = new ArrayList<Object>();
        for (int i = first; i < Math.min(book.chapters.size(), first + size); i++) {
            Catalog.Chapter c = book.chapters.get(i);
            boolean open = !c.vip || book.free || (user != null && (user.vip || user.hasBought(book.id, c.id)));
            Map<String, Object> dir = Json.object();
            dir.put("chap_id", c.id);
            dir.put("chap_name", c.title);
            dir.put("free_type", open ? 1 : 0);
            dirs.add(dir);
        }
        Map<String, Object> o = Replies.ok();
        o.put("bookid", book.id);
        o.put("dirs", dirs);
        return Replies.json(o);
    }

    /**
     * a=experienceup: read_duration (minutes since the last report that reached the server),
     * bookid, sign. The minutes are added to the user's week; the reply's weekReadTime is the
     * week's total (ReadingUploadTask reads it). status_code 1 when no one is signed in.
     */
    public byte[] experienceUp(Request r) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return Replies.status(1, "not logged in");
        }
        int total;
        synchronized (weekMinutes) {
            Integer before = weekMinutes.get(user.ggid);
            total = (before == null ? 0 : before) + Math.max(0, r.getInt(0, "read_duration"));
            weekMinutes.put(user.ggid, total);
        }
        Map<String, Object> o = Replies.ok();
        o.put("weekReadTime", total);
        return Replies.json(o);
    }

    /** The minutes a user has read this week, as the server has them. */
    public int weekMinutes(UserStore.User user) {
        synchronized (weekMinutes) {
            Integer minutes = weekMinutes.get(user.ggid);
            return minutes == null ? 0 : minutes;
        }
    }
}
