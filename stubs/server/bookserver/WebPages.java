/*
 * Stand-in for the app's book server (test code, not part of the app): plain pages of the web
 * host (GlobalVar.host) under /webApp/volcano/, made from the catalogue.
 */
package bookserver;

import java.util.ArrayList;
import java.util.List;

/**
 * index.html (all books), category.html (categories; ?id= one category's books), rank.html
 * (?pty= a rank), introduce.html (?bookid= one book and its chapters), search.html (?key=),
 * fuzzySearch.html (?keyword= or book_name=, search as typed), freeArea.html (?cute=1 the free
 * books, 2 the finished ones); for the user the link names (gg): pay.html (top up),
 * SignInWelfare/index.html (daily rewards), CoinCommercialCity/index.html (coin store),
 * exchangebyread/index_free.html (reading time to coins). Other pages are not there (null).
 */
public class WebPages {

    /** Minutes of reading that exchange for one coin. */
    static final int MINUTES_PER_COIN = 10;

    private final Catalog catalog;
    private final Replies replies;
    private final AccountReplies account;

    public WebPages(Catalog catalog, Replies replies, AccountReplies account) {
        this.catalog = catalog;
        this.replies = replies;
        this.account = account;
    }

    public String page(String name, Request r) {
        if ("index.html".equals(name)) {
            return html(catalog.siteName, bookList(catalog.books, r));
        }
        if ("category.html".equals(name)) {
            int id = r.getInt(0, "id", "lid", "mid");
            Catalog.Category category = catalog.category(id);
            if (category != null) {
                return html(category.name, bookList(catalog.booksInCategory(id), r));
            }
            StringBuilder sb = new StringBuilder("<ul>");
            for (Catalog.Category c : catalog.categories) {
                sb.append("<li><a href=\"category.html?id=").append(c.id).append("\">").append(esc(c.name))
                        .append("</a> (").append(catalog.booksInCategory(c.id).size()).append(")</li>");
            }
            return html("Categories", sb.append("</ul>").toString());
        }
        if ("rank.html".equals(name)) {
            Catalog.Rank rank = catalog.rank(r.getInt(1, "pty", "id"));
            return html(rank == null ? "" : rank.name, bookList(catalog.ranked(rank), r));
        }
        if ("introduce.html".equals(name)) {
            Catalog.Book b = catalog.book(r.getInt(0, "bookid", "id"));
            if (b == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("<img src=\"").append(Replies.coverUrl(r, b)).append("\">");
            sb.append("<p class=\"author\">").append(esc(b.author)).append("</p>");
            sb.append("<p class=\"intro\">").append(esc(b.intro)).append("</p><ol>");
            for (Catalog.Chapter c : b.chapters) {
                sb.append("<li>").append(esc(c.title)).append(c.vip && !b.free ? " (VIP)" : "").append("</li>");
            }
            return html(b.name, sb.append("</ol>").toString());
        }
        if ("search.html".equals(name)) {
            String key = r.get("key", "keyword", "q");
            return html("Search: " + key, bookList(catalog.search(key), r));
        }
        if ("fuzzySearch.html".equals(name)) {
            String key = r.get("keyword", "book_name", "key");
            return html("Search: " + key, bookList(catalog.search(key), r));
        }
        if ("freeArea.html".equals(name)) {
            boolean finished = r.getInt(1, "cute") == 2;
            List<Catalog.Book> free = new ArrayList<Catalog.Book>();
            for (Catalog.Book b : catalog.books) {
                if (b.free && (b.finished || !finished)) {
                    free.add(b);
                }
            }
            return html(finished ? "Finished and free" : "Free now", bookList(free, r));
        }
        return userPage(name, replies.identify(r));
    }

    /** The pages about the user's coins, points and reading; "Sign in first" without a user. */
    private String userPage(String name, UserStore.User user) {
        String title = name.equals("pay.html") ? "Top up" : name.equals("SignInWelfare/index.html") ? "Daily rewards"
                : name.equals("CoinCommercialCity/index.html") ? "Coin store"
                : name.equals("exchangebyread/index_free.html") ? "Reading time exchange" : null;
        if (title == null || user == null) {
            return title == null ? null : html(title, "<p>Sign in first.</p>");
        }
        StringBuilder sb = new StringBuilder("<p class=\"balance\">Balance: ").append(user.balance).append(" coins</p><ul>");
        int cheapest = Integer.MAX_VALUE;
        for (Catalog.Book b : catalog.books) {
            if (!b.free) {
                cheapest = Math.min(cheapest, b.price);
                if (title.equals("Coin store")) {
                    sb.append("<li data-bookid=\"").append(b.id).append("\">").append(esc(b.name)).append(": ")
                            .append(b.price).append(" coins").append(user.balance >= b.price ? "" : " (top up first)")
                            .append("</li>");
                }
            }
        }
        if (title.equals("Top up") && cheapest < Integer.MAX_VALUE) {
            for (int times : new int[] {1, 3, 10}) {
                sb.append("<li class=\"package\">").append(cheapest * times).append(" coins</li>");
            }
        } else if (title.equals("Daily rewards")) {
            sb.append("<li>Points: ").append(user.score).append("</li><li><a href=\"?funid=").append(ScreenReplies.FUNID_SIGN)
                    .append("\">Sign in today for ").append(ScreenReplies.SIGN_POINTS).append(" points</a></li>");
        } else if (title.equals("Reading time exchange")) {
            int minutes = account.weekMinutes(user);
            sb.append("<li>Read this week: ").append(minutes).append(" min</li><li>Exchanges for ")
                    .append(minutes / MINUTES_PER_COIN).append(" coins (").append(MINUTES_PER_COIN).append(" min a coin)</li>");
        }
        return html(title, sb.append("</ul>").toString());
    }

    private String bookList(List<Catalog.Book> books, Request r) {
        StringBuilder sb = new StringBuilder("<ul class=\"books\">");
        for (Catalog.Book b : books) {
            sb.append("<li data-bookid=\"").append(b.id).append("\"><a href=\"introduce.html?bookid=")
                    .append(b.id).append("\">").append(esc(b.name)).append("</a> ").append(esc(b.author))
                    .append("</li>");
        }
        return sb.append("</ul>").toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
