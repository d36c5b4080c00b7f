/*
 * Stand-in for the app's book server (test code, not part of the app): the reader's contents
 * (c=Api&m=home&a=directory), computed from the catalogue and the users' purchases.
 */
package bookserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The replies are JSON text (the app reads them as plain JSON, PROTOCOL_JSON_PARSRE).
 */
public class ReadingReplies {

    private final Catalog catalog;
    private final Replies replies;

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
}
