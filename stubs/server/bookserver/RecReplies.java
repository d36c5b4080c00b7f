/*
 * Stand-in for the app's book server (test code, not part of the app): the read-ending
 * recommendations and the subject list, computed from the catalogue.
 */
package bookserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * funid 55049 (ReadeEndingActivity) and c=Subject&amp;a=subjectList (SubjectListActivity); a
 * subject is a category of the catalogue.
 */
public class RecReplies {

    /** The read-ending screen's funid. */
    public static final int FUNID_READ_ENDING = 55049;
    /** RecItem, one recommendation section. */
    public static final int BLOCK_REC_ITEM = 20009;
    /** Subjects in one page of the list; the app asks for more while a page is full. */
    public static final int SUBJECT_PAGE_SIZE = 10;

    private final Catalog catalog;
    private final Replies replies;

    public RecReplies(Catalog catalog, Replies replies) {
        this.catalog = catalog;
        this.replies = replies;
    }

    /**
     * funid 55049: bookid (a finished online book) or bktp and flname (a local file). A protocol
     * reply of 20009 blocks (RecItem JSON: title, style, href, reclist of RecInfo): for a catalogue
     * book, style 4 with the other books of its category, then style 6 with the most read other
     * books; for anything else style 6 with the most read books.
     */
    public byte[] readEnding(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid"));
        List<Blocks.Block> blocks = new ArrayList<Blocks.Block>();
        List<Catalog.Book> others = new ArrayList<Catalog.Book>();
        for (Catalog.Book b : catalog.ranked(catalog.ranks.isEmpty() ? null : catalog.ranks.get(0))) {
            if (book == null || b.id != book.id) {
                others.add(b);
            }
        }
        if (book != null) {
            List<Catalog.Book> same = new ArrayList<Catalog.Book>();
            for (Catalog.Book b : catalog.booksInCategory(book.category)) {
                if (b.id != book.id) {
                    same.add(b);
                }
            }
            Catalog.Category c = catalog.category(book.category);
            if (!same.isEmpty()) {
                blocks.add(recItem(r, 4, "More " + (c == null ? "books" : c.name), same));
            }
        }
        blocks.add(recItem(r, 6, "Most read", others));
        return replies.protocol(r, "", blocks);
    }

    private Blocks.Block recItem(Request r, int style, String title, List<Catalog.Book> books) {
        Map<String, Object> o = Json.object();
        o.put("title", title);
        o.put("style", style);
        o.put("href", "funid=" + FUNID_READ_ENDING);
        o.put("reclist", recList(replies, r, books));
        return Blocks.json(BLOCK_REC_ITEM, o);
    }

    /** A RecItem's reclist: the books as RecInfo. */
    static List<Object> recList(Replies replies, Request r, List<Catalog.Book> books) {
        List<Object> list = new ArrayList<Object>();
        for (Catalog.Book b : books) {
            Map<String, Object> o = replies.bookJson(r, b);
            o.put("rtype", 1);
            o.put("detail", b.intro);
            o.put("allprice", b.price);
            list.add(o);
        }
        return list;
    }

    /**
     * c=Subject&amp;m=home&amp;a=subjectList: pn (1-based). SubjectListBean JSON: total_book and
     * book_list of {subjectid, subjectname, detail, issue, imgsrc}: the categories, each with its
     * books' names and the first one's cover.
     */
    public byte[] subjectList(Request r) {
        int page = Math.max(1, r.getInt(1, "pn"));
        List<Object> list = new ArrayList<Object>();
        for (int i = (page - 1) * SUBJECT_PAGE_SIZE; i < Math.min(catalog.categories.size(), page * SUBJECT_PAGE_SIZE); i++) {
            Catalog.Category c = catalog.categories.get(i);
            List<Catalog.Book> books = catalog.booksInCategory(c.id);
            StringBuilder names = new StringBuilder();
            for (Catalog.Book b : books) {
                names.append(names.length() == 0 ? "" : ", ").append(b.name);
            }
            Map<String, Object> o = Json.object();
            o.put("subjectid", c.id);
            o.put("subjectname", c.name);
            o.put("detail", names.toString());
            o.put("issue", i + 1);
            o.put("imgsrc", books.isEmpty() ? "" : Replies.coverUrl(r, books.get(0)));
            list.add(o);
        }
        Map<String, Object> o = Replies.ok();
        o.put("total_book", catalog.categories.size());
        o.put("book_list", list);
        return Replies.json(o);
    }

    /** c=Subject&amp;a=Subject: specialId. Where the subject's page is: its category's web page. */
    public static String subjectPage(Request r) {
        return "/webApp/volcano/category.html?id=" + r.getInt(0, "specialId");
    }
}
