/*
 * Stand-in for the app's book server (test code, not part of the app): the store's comics,
 * features, topics, announcements and selection labels, computed from the catalogue's "comics",
 * "features" and "topics" and from the comments users post.
 */
package bookserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * c=Api&amp;m=home&amp;a=comicDetail / comicChapters / comicCategory / featureList / featureDetail
 * (JSON under "data"); funids 4546 (topic list: RecItem 20009 blocks), 4032 (announcements:
 * BookList2 blocks), 4626 (selection labels, JSON), 4003 for a book the catalogue lacks (a
 * ToastMessage); the topic REST paths under /api/v1/topic/.
 */
public class StoreReplies {

    public static final int FUNID_TOPICS = 4546;
    public static final int FUNID_ANNOUNCEMENTS = 4032;
    public static final int FUNID_SELECTION_LABELS = 4626;

    /** One comment of a topic. */
    static class Comment {
        int id;
        String name;
        String content;
        String time;
        String replyName = "";
        final Set<String> praisedBy = new HashSet<String>();
        int praise;
    }

    private final Catalog catalog;
    private final Replies replies;
    private final List<Map<String, Object>> comics = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> features = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
    /** Each topic's comments, oldest first, by topic id. */
    private final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
    private int lastCommentId;

    public StoreReplies(Catalog catalog, Replies replies) {
        this.catalog = catalog;
        this.replies = replies;
        Map<String, Object> root = catalog.root;
        for (Object o : Json.list(root.get("comics"))) {
            comics.add(Json.map(o));
        }
        for (Object o : Json.list(root.get("features"))) {
            features.add(Json.map(o));
        }
        for (Object o : Json.list(root.get("topics"))) {
            Map<String, Object> topic = Json.map(o);
            topics.add(topic);
            List<Comment> list = new ArrayList<Comment>();
            for (Object c : Json.list(topic.get("comments"))) {
                Map<String, Object> m = Json.map(c);
                Comment comment = comment(Json.str(m, "name", ""), Json.str(m, "content", ""));
                comment.praise = (int) Json.num(m, "praise", 0);
                list.add(comment);
            }
            comments.put((int) Json.num(topic, "id", 0), list);
        }
    }

    /** The a=... calls this class answers; null for any other. */
    public byte[] action(String a, Request r) {
        if (a.equals("comicdetail")) {
            return comicDetail(r);
        } else if (a.equals("comicchapters")) {
            return comicChapters(r);
        } else if (a.equals("comiccategory")) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> c : comics) {
                if (Json.str(c, "category", "").equals(r.get("category"))) {
                    list.add(comicJson(r, c));
                }
            }
            return data(list);
        } else if (a.equals("featurelist")) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> f : features) {
                List<Catalog.Book> books = books(f);
                Map<String, Object> o = Json.object();
                o.put("id", Json.num(f, "id", 0));
                o.put("title", Json.str(f, "title", ""));
                o.put("summary", Json.str(f, "summary", ""));
                o.put("cover", books.isEmpty() ? "" : Replies.coverUrl(r, books.get(0)));
                o.put("num", list.size() + 1);
                list.add(o);
            }
            return data(list);
        } else if (a.equals("featuredetail")) {
            List<Object> list = new ArrayList<Object>();
            for (Catalog.Book b : books(find(features, r.getInt(0, "featureId")))) {
                Map<String, Object> o = replies.bookJson(r, b);
                o.put("detail", b.intro);
                o.put("imagemid", Replies.coverUrl(r, b));
                o.put("typeid", b.category);
                list.add(o);
            }
            return data(list);
        }
        return null;
    }

    /** The funids this class answers; null for any other. */
    public byte[] reply(Request r, int funid) {
        switch (funid) {
            case FUNID_TOPICS: {
                List<Blocks.Block> blocks = new ArrayList<Blocks.Block>();
                for (Map<String, Object> t : topics) {
                    blocks.add(Blocks.json(RecReplies.BLOCK_REC_ITEM, topicItem(r, t)));
                }
                return replies.protocol(r, "", blocks);
            }
            case FUNID_ANNOUNCEMENTS:
                return announcements(r);
            case Replies.FUNID_BOOK_INFO: {
                // a book the catalogue does not have: the server's message, no book
                if (catalog.book(r.getInt(0, "bookid", "id")) != null) {
                    return null;
                }
                Map<String, Object> toast = Json.object();
                toast.put("message", "No such book.");
                toast.put("yoffset", 0);
                return replies.protocol(r, "No such book.", Blocks.blocks(Blocks.utfJson(Orders.BLOCK_TOAST, toast)));
            }
            case FUNID_SELECTION_LABELS: {
                List<Object> list = new ArrayList<Object>();
                for (Catalog.Category c : catalog.categories) {
                    Map<String, Object> minor = Json.object();
                    minor.put("id", c.id);
                    minor.put("name", c.name);
                    Map<String, Object> o = Json.object();
                    o.put("attribution", c.id);
                    o.put("name", c.name);
                    o.put("largelist", Collections.singletonList(minor));
                    list.add(o);
                }
                Map<String, Object> o = Replies.ok();
                o.put("list", list);
                return Replies.json(o);
            }
            default:
                return null;
        }
    }

    /**
     * /api/v1/topic/android/&lt;id&gt;: the topic's page; /api/v1/topic/&lt;id&gt;/comment: GET its
     * comments (page from 0, size), POST a comment (content, replyCommentId) by the request's user;
     * /api/v1/topic/&lt;id&gt;/comment/praise/&lt;comment&gt;: POST a praise. Null (204) when a topic
     * has no comment yet.
     */
    public byte[] topic(Request r, String path) {
        String[] parts = path.substring("/api/v1/topic/".length()).split("/");
        if (parts[0].equals("android")) {
            Map<String, Object> topic = find(topics, Integer.parseInt(parts[1]));
            Map<String, Object> page = Json.object();
            page.put("items", topic == null ? new ArrayList<Object>() : Collections.singletonList(topicItem(r, topic)));
            return data(page);
        }
        List<Comment> list = comments.get(Integer.parseInt(parts[0]));
        if (list == null) {
            return Replies.error("NO_TOPIC", "No such topic.", null);
        }
        UserStore.User user = replies.identify(r);
        synchronized (this) {
            if (parts.length == 4) {
                for (Comment c : list) {
                    if (c.id == Integer.parseInt(parts[3]) && user != null && c.praisedBy.add(user.ggid)) {
                        c.praise++;
                        return Replies.error("SUCCESS", "", null);
                    }
                }
                return Replies.error("PRAISE_REFUSED", "Already praised.", null);
            }
            if (r.method.equals("POST")) {
                if (user == null) {
                    return Replies.error("NOT_LOGGED_IN", "Log in to comment.", null);
                }
                if (r.get("content").trim().length() == 0) {
                    return Replies.error("EMPTY_CONTENT", "The comment is empty.", null);
                }
                Comment c = comment(user.name, r.get("content").trim());
                for (Comment to : list) {
                    if (to.id == r.getInt(-1, "replyCommentId")) {
                        c.replyName = to.name;
                    }
                }
                list.add(c);
                return Replies.error("SUCCESS", "", commentJson(c));
            }
            if (list.isEmpty()) {
                return null;
            }
            int size = Math.max(1, r.getInt(10, "size"));
            int page = Math.max(0, r.getInt(0, "page"));
            List<Comment> latest = new ArrayList<Comment>(list);
            Collections.reverse(latest);
            List<Comment> hot = new ArrayList<Comment>();
            for (Comment c : list) {
                if (c.praise > 0 && page == 0) {
                    hot.add(c);
                }
            }
            Collections.sort(hot, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    return b.praise - a.praise;
                }
            });
            Map<String, Object> o = Json.object();
            o.put("hotComments", commentsJson(hot.subList(0, Math.min(3, hot.size()))));
            o.put("lattestComments", commentsJson(latest.subList(Math.min(latest.size(), page * size),
                    Math.min(latest.size(), (page + 1) * size))));
            o.put("totalPages", (latest.size() + size - 1) / size);
            return data(o);
        }
    }

    /**
     * funid 4032: id (a category, 0 all), ty (1 newest, 2 most read, 3 finished; none most read),
     * pn: one BookList2 block.
     */
    private byte[] announcements(Request r) {
        int id = r.getInt(0, "id");
        int ty = r.getInt(0, "ty");
        Catalog.Category c = catalog.category(id);
        List<Catalog.Book> books = new ArrayList<Catalog.Book>();
        for (Catalog.Book b : catalog.ranked(catalog.rank(ty == 1 ? 2 : 1))) {
            if ((id <= 0 || b.category == id) && (ty != 3 || b.finished)) {
                books.add(b);
            }
        }
        Blocks.Block block = replies.listBlock(r, replies.identify(r), FUNID_ANNOUNCEMENTS, "id=" + id + "&ty=" + ty,
                c == null ? "" : c.name, books, Math.max(1, r.getInt(1, "pn")), catalog.pageSize);
        return replies.protocol(r, "", Blocks.blocks(block));
    }

    private byte[] comicDetail(Request r) {
        Map<String, Object> comic = comic(r.get("comicId"));
        if (comic == null) {
            return Replies.status(1, "no such comic");
        }
        Map<String, Object> o = comicJson(r, comic);
        o.put("price", "0");
        o.put("status", Json.bool(comic, "finished", false) ? "2" : "1");
        o.put("introduction", Json.str(comic, "intro", ""));
        o.put("firstChapterUrl", chapterUrl(r, comic, 1));
        List<Object> previews = new ArrayList<Object>();
        for (Object p : Json.list(comic.get("previews"))) {
            previews.add(r.base() + "/files/" + p);
        }
        o.put("previewImages", previews);
        // the comics of its category first, then the others
        List<Object> recommended = new ArrayList<Object>();
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, Object> c : comics) {
                boolean same = Json.str(c, "category", "").equals(Json.str(comic, "category", ""));
                if (c != comic && same == (pass == 0)) {
                    recommended.add(comicJson(r, c));
                }
            }
        }
        o.put("recommendComics", recommended);
        return data(o);
    }

    private byte[] comicChapters(Request r) {
        Map<String, Object> comic = comic(r.get("comicId"));
        if (comic == null) {
            return Replies.status(1, "no such comic");
        }
        List<Object> chapters = new ArrayList<Object>();
        for (Object title : Json.list(comic.get("chapters"))) {
            Map<String, Object> ch = Json.object();
            ch.put("chapter", Integer.toString(chapters.size() + 1));
            ch.put("title", title);
            ch.put("url", chapterUrl(r, comic, chapters.size() + 1));
            chapters.add(ch);
        }
        Map<String, Object> o = Json.object();
        o.put("chapters", chapters);
        o.put("totalPages", "1");
        o.put("updateTime", Json.str(comic, "updated", ""));
        o.put("lattestChapter", chapters.isEmpty() ? null : chapters.get(chapters.size() - 1));
        return data(o);
    }

    /** A comic as RecommendComic reads it. */
    private static Map<String, Object> comicJson(Request r, Map<String, Object> comic) {
        Map<String, Object> o = Json.object();
        o.put("comicId", Json.str(comic, "id", ""));
        o.put("comicName", Json.str(comic, "name", ""));
        o.put("comicCover", r.base() + "/files/" + Json.str(comic, "cover", ""));
        o.put("author", Json.str(comic, "author", ""));
        o.put("lattestChapter", Integer.toString(Json.list(comic.get("chapters")).size()));
        return o;
    }

    private static String chapterUrl(Request r, Map<String, Object> comic, int chapter) {
        return r.base() + "/webApp/volcano/comic.html?comicId=" + Json.str(comic, "id", "") + "&chapter=" + chapter;
    }

    /** A topic as one RecItem (style 13, BookSpecialBookView): its question and its books. */
    private Map<String, Object> topicItem(Request r, Map<String, Object> topic) {
        Map<String, Object> o = Json.object();
        o.put("title", Json.str(topic, "name", ""));
        o.put("description", Json.str(topic, "detail", ""));
        o.put("style", 13);
        o.put("href", "funid=" + FUNID_TOPICS);
        o.put("reclist", RecReplies.recList(replies, r, books(topic)));
        return o;
    }

    private Comment comment(String name, String content) {
        Comment c = new Comment();
        c.id = ++lastCommentId;
        c.name = name;
        c.content = content;
        c.time = UserStore.now();
        return c;
    }

    private static List<Object> commentsJson(List<Comment> list) {
        List<Object> out = new ArrayList<Object>();
        for (Comment c : list) {
            out.add(commentJson(c));
        }
        return out;
    }

    /** A comment as TopicComment reads it. */
    private static Map<String, Object> commentJson(Comment c) {
        Map<String, Object> o = Json.object();
        o.put("id", c.id);
        o.put("nickname", c.name);
        o.put("username", c.name);
        o.put("replynickname", c.replyName);
        o.put("content", c.content);
        o.put("time", c.time);
        o.put("praisecount", c.praise);
        o.put("headimg", "");
        return o;
    }

    private List<Catalog.Book> books(Map<String, Object> entry) {
        List<Catalog.Book> list = new ArrayList<Catalog.Book>();
        for (Object id : Json.list(entry == null ? null : entry.get("books"))) {
            Catalog.Book b = catalog.book(((Number) id).intValue());
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    private Map<String, Object> comic(String id) {
        for (Map<String, Object> c : comics) {
            if (Json.str(c, "id", "").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> entries, int id) {
        for (Map<String, Object> e : entries) {
            if (Json.num(e, "id", 0) == id) {
                return e;
            }
        }
        return null;
    }

    private static byte[] data(Object data) {
        Map<String, Object> o = Replies.ok();
        o.put("data", data);
        return Replies.json(o);
    }
}
