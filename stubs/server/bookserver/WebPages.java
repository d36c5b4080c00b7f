/*
 * Stand-in for the app's book server (test code, not part of the app): plain pages of the web
 * host (GlobalVar.host) under /webApp/volcano/, made from the catalogue.
 */
package bookserver;

import java.util.List;

/**
 * index.html (all books), category.html (categories; ?id= one category's books), rank.html
 * (?pty= a rank), introduce.html (?bookid= one book and its chapters), search.html (?key=).
 * Other pages are not there (null).
 */
public class WebPages {

    private final Catalog catalog;

    public WebPages(Catalog catalog) {
        this.catalog = catalog;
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
        return null;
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
