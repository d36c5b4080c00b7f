/*
 * Stand-in for the app's book server (test code, not part of the app): the funids of the screens
 * that server links open (topics, app center, monthly package, messages, recharge records, daily
 * sign-in, super books, free books), computed from the catalogue and the user store.
 */
package bookserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Book lists come as 20002 blocks (BookList2 JSON, paged by pn), the other screens as one 30003
 * block (CommonPage): a page of text (10001) and links (10002).
 */
public class ScreenReplies {

    public static final int FUNID_TOPICS = 4005;
    public static final int FUNID_TOPIC = 4006;
    public static final int FUNID_RECHARGE_RECORDS = 4014;
    public static final int FUNID_APP_CENTER_2 = 4106;
    public static final int FUNID_FREE = 4300;
    public static final int FUNID_SUPER_BOOKS = 4454;
    public static final int FUNID_MESSAGES = 4457;
    public static final int FUNID_MONTHLY = 4481;
    public static final int FUNID_APP_CENTER = 4495;
    public static final int FUNID_SIGN = 4565;

    /** The points of the first sign-in of a day. */
    public static final int SIGN_POINTS = 5;

    private final Catalog catalog;
    private final Replies replies;
    /** The day (yyyy-MM-dd) each account last signed in, by account number. */
    private final Map<String, String> signDays = new HashMap<String, String>();

    public ScreenReplies(Catalog catalog, Replies replies) {
        this.catalog = catalog;
        this.replies = replies;
    }

    /** The reply to one of these funids, null for any other. */
    public byte[] reply(Request r, int funid) {
        switch (funid) {
            case FUNID_TOPICS:
                return topics(r);
            case FUNID_TOPIC:
                return topic(r);
            case FUNID_RECHARGE_RECORDS:
                return rechargeRecords(r);
            case FUNID_APP_CENTER:
            case FUNID_APP_CENTER_2:
                return page(r, "App center", text("No apps to recommend yet."));
            case FUNID_FREE: {
                List<Catalog.Book> free = new ArrayList<Catalog.Book>();
                for (Catalog.Book b : catalog.books) {
                    if (b.free) {
                        free.add(b);
                    }
                }
                return list(r, funid, "Free", free);
            }
            case FUNID_SUPER_BOOKS:
                return list(r, funid, "Most read", catalog.ranked(null));
            case FUNID_MESSAGES:
                return messages(r);
            case FUNID_MONTHLY: {
                List<Catalog.Book> paid = new ArrayList<Catalog.Book>();
                for (Catalog.Book b : catalog.books) {
                    if (!b.free) {
                        paid.add(b);
                    }
                }
                return list(r, funid, "Monthly package", paid);
            }
            case FUNID_SIGN:
                return sign(r);
            default:
                return null;
        }
    }

    /** 4005: a link per category, to its books as a topic (4006 with the category's id and name). */
    private byte[] topics(Request r) {
        List<Object> items = new ArrayList<Object>();
        for (Catalog.Category c : catalog.categories) {
            items.add(Replies.pageItem(10002, c.name + " (" + catalog.booksInCategory(c.id).size() + ")",
                    "funid=" + FUNID_TOPIC + "&id=" + c.id + "&name=" + encode(c.name)));
        }
        return page(r, "Topics", items);
    }

    /** 4006 (id = a category): the category's books. */
    private byte[] topic(Request r) {
        int id = r.getInt(0, "id");
        Catalog.Category c = catalog.category(id);
        return list(r, FUNID_TOPIC, c == null ? "" : c.name,
                c == null ? new ArrayList<Catalog.Book>() : catalog.booksInCategory(id));
    }

    /** 4014: the balance; no recharges, since the stand-in keeps no pay gateway. */
    private byte[] rechargeRecords(Request r) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return page(r, "Recharge records", text("Not logged in."));
        }
        List<Object> items = text("Balance: " + user.balance + " coins");
        items.add(Replies.pageItem(10001, "No recharge records.", null));
        return page(r, "Recharge records", items);
    }

    /** 4457: a greeting, then the books newest first with their last chapter, each opening the reader. */
    private byte[] messages(Request r) {
        UserStore.User user = replies.identify(r);
        List<Object> items = text(user == null ? catalog.welcome : catalog.welcome + ", " + user.name);
        List<Catalog.Book> books = new ArrayList<Catalog.Book>(catalog.books);
        Collections.sort(books, new Comparator<Catalog.Book>() {
            @Override
            public int compare(Catalog.Book a, Catalog.Book b) {
                return b.updated.compareTo(a.updated);
            }
        });
        for (Catalog.Book b : books) {
            String last = b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1).title;
            items.add(Replies.pageItem(10002, b.updated.substring(0, 10) + " " + b.name + ": " + last,
                    "funid=" + Replies.FUNID_READ + "&bookid=" + b.id));
        }
        return page(r, "Messages", items);
    }

    /** 4565: the first sign-in of a day gives SIGN_POINTS points; the page tells the points. */
    private byte[] sign(Request r) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return page(r, "Sign in", text("Log in to sign in."));
        }
        String today = UserStore.now().substring(0, 10);
        String result;
        synchronized (this) {
            if (today.equals(signDays.get(user.ggid))) {
                result = "Already signed in today.";
            } else {
                signDays.put(user.ggid, today);
                user.score += SIGN_POINTS;
                result = "Signed in for " + today + ": +" + SIGN_POINTS + " points.";
            }
        }
        List<Object> items = text(result);
        items.add(Replies.pageItem(10001, "Points: " + user.score, null));
        return page(r, "Sign in", items);
    }

    private byte[] list(Request r, int funid, String title, List<Catalog.Book> books) {
        Blocks.Block block = replies.listBlock(r, replies.identify(r), funid, "id=" + r.getInt(0, "id"), title,
                books, Math.max(1, r.getInt(1, "pn", "page")), catalog.pageSize);
        return replies.protocol(r, "", Blocks.blocks(block));
    }

    private byte[] page(Request r, String title, List<Object> items) {
        Map<String, Object> o = Json.object();
        o.put("title", title);
        o.put("bgcolor", -1);
        o.put("items", items);
        return replies.protocol(r, "", Blocks.blocks(Blocks.utfJson(Replies.BLOCK_PAGE, o)));
    }

    private static List<Object> text(String value) {
        List<Object> items = new ArrayList<Object>();
        items.add(Replies.pageItem(10001, value, null));
        return items;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
