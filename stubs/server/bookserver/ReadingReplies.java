/*
 * Stand-in for the app's book server (test code, not part of the app): the reader's contents
 * (c=Api&m=home&a=directory), the pop record that the reading time's reply (a=experienceup,
 * AccountReplies) carries, and the popup's click report, computed from the catalogue and the users' reading.
 */
package bookserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replies are JSON text (the app reads them as plain JSON, PROTOCOL_JSON_PARSRE). A reading time
 * reply carries a pop record promoting a book, whose popup reports its clicks back here.
 */
public class ReadingReplies {

    private final Catalog catalog;
    private final UserStore users;
    private final Replies replies;
    /** The type of a pop record that promotes a book. */
    static final int POP_TYPE_BOOK = 1;
    /** The pop records clicked, as "account/popid". */
    private final Set<String> popClicks = new HashSet<String>();

    public ReadingReplies(Catalog catalog, UserStore users, Replies replies) {
        this.catalog = catalog;
        this.users = users;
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
     * The pop records for a reading time reply: a JSON array in a string (the app parses popInfo a
     * second time), or null when there is none.
     */
    String popInfo(Request r, UserStore.User user) {
        Map<String, Object> promo = promo(r, user);
        if (promo == null) {
            return null;
        }
        List<Object> pops = new ArrayList<Object>();
        pops.add(promo);
        return Json.write(pops);
    }

    /**
     * The pop record (PopupWindowInfo: popid, show, type, leftText, rightText, leftAction,
     * rightAction, imageSrc, imageAction) for a reader: the most read book not on the user's shelf
     * and whose promotion the user has not clicked, with its cover and one button that opens it;
     * null when there is none.
     */
    private Map<String, Object> promo(Request r, UserStore.User user) {
        List<Integer> shelved = new ArrayList<Integer>();
        for (UserStore.ShelfEntry e : users.shelf(user)) {
            shelved.add(e.bookId);
        }
        for (Catalog.Book b : catalog.ranked(catalog.ranks.isEmpty() ? null : catalog.ranks.get(0))) {
            if (shelved.contains(b.id) || r.get("bookid").equals(Integer.toString(b.id)) || clicked(user, b.id)) {
                continue;
            }
            String open = "?funid=" + Replies.FUNID_READ + "&bookid=" + b.id + "&bookname=" + b.name;
            Map<String, Object> pop = Json.object();
            pop.put("popid", b.id);
            pop.put("show", 0);
            pop.put("type", POP_TYPE_BOOK);
            pop.put("leftText", "");
            pop.put("leftAction", "");
            pop.put("rightText", "Read " + b.name);
            pop.put("rightAction", open);
            pop.put("imageSrc", Replies.coverUrl(r, b));
            pop.put("imageAction", open);
            return pop;
        }
        return null;
    }

    /**
     * POST .../rest/func/popupWinStatistics: data = a JSON array of {pop_id, pop_type,
     * pop_click_pic, pop_click_btn1, pop_click_btn2, pop_click_close} (MultiPurposeDialog's
     * report); the clicks are kept for the user. Reply: status_code 0.
     */
    public byte[] popupStatistics(Request r) {
        UserStore.User user = replies.identify(r);
        String data = r.get("data");
        if (user == null || data.length() == 0) {
            return Replies.status(1, user == null ? "not logged in" : "no data");
        }
        for (Object item : Json.list(Json.parse(data))) {
            Map<String, Object> m = Json.map(item);
            int clicks = (int) (Json.num(m, "pop_click_pic", 0) + Json.num(m, "pop_click_btn1", 0)
                    + Json.num(m, "pop_click_btn2", 0) + Json.num(m, "pop_click_close", 0));
            if (clicks > 0) {
                synchronized (popClicks) {
                    popClicks.add(user.ggid + "/" + (int) Json.num(m, "pop_id", 0));
                }
            }
        }
        return Replies.status(0, "");
    }

    /** Whether the user has clicked the pop record popId. */
    public boolean clicked(UserStore.User user, int popId) {
        synchronized (popClicks) {
            return popClicks.contains(user.ggid + "/" + popId);
        }
    }
}
