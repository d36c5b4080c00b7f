/*
 * Stand-in for the app's book server (test code, not part of the app): the replies, computed from
 * the catalogue, the user store and the request, in the formats the app's parsers read.
 */
package bookserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method answers one request and returns the reply body (JSON text as UTF-8, or the binary
 * funid formats of {@link Blocks}), or null when the request names nothing the server knows.
 */
public class Replies {

    /** Types of the JSON blocks the app reads (ProtocolFactory / dataControl classes). */
    public static final int BLOCK_BOOK_LIST = 20002;
    public static final int BLOCK_USER_INFO = 20010;
    public static final int BLOCK_PAGE = 30003;
    public static final int BLOCK_DIR_LIST = 20004;
    public static final int BLOCK_CHAPTER = 20007;
    public static final int BLOCK_CHAPTER_INDEX = 20033;

    /** funids the server answers. */
    public static final int FUNID_START = -1;
    public static final int FUNID_PAGE = 4001;
    /** A book's details (BookIntroductionActivity): the book, then books of its category. */
    public static final int FUNID_BOOK_INFO = 4003;
    public static final int FUNID_RANK = 4002;
    public static final int FUNID_LIMIT_FREE = 4485;
    public static final int FUNID_CATEGORY = 4516;
    public static final int FUNID_SELECTION = 4627;
    public static final int FUNID_AUTO_LOGIN = 4476;
    public static final int FUNID_AUTO_LOGIN_GO = 4524;
    public static final int FUNID_TOKEN = 4563;
    /** The reader's funid; content requests carry it beside a=content. */
    public static final int FUNID_READ = 4009;
    public static final int FUNID_DIR = 4008;
    public static final int FUNID_CHAPTER_INDEX = 4522;

    private final Catalog catalog;
    private final UserStore users;

    public Replies(Catalog catalog, UserStore users) {
        this.catalog = catalog;
        this.users = users;
    }

    // ---------------------------------------------------------------- users

    /** The request's user: by account number, else by auto-login token, else by device key. */
    UserStore.User identify(Request r) {
        for (String key : new String[] {"ggid", "gg", "userid"}) {
            UserStore.User user = users.get(r.get(key));
            if (user != null) {
                return user;
            }
        }
        UserStore.User user = users.byToken(r.get("token"));
        if (user != null) {
            return user;
        }
        user = users.byDevice(deviceKey(r));
        return user;
    }

    /** The device key: imei (GlobalVar.getKA(), sent by every request class), else vps. */
    static String deviceKey(Request r) {
        return r.get("imei", "vps", "deviceid");
    }

    static String phone(Request r) {
        return r.get("phone", "mobile", "FT_USER_MOBILE");
    }

    /**
     * c=Api&m=home&a=login (also c=home&m=api&a=login on /index.php): by phone with a password or
     * an SMS code, else by the device key (an account is made on first sight of a device).
     * JSON read by the login callers with fastjson: ggid, name, last_name, isVipUser, plus token,
     * expiretime, isNewUser; status_code 1 with status_msg when it fails.
     */
    public byte[] login(Request r) {
        UserStore.User user;
        String phone = phone(r);
        if (phone.length() > 0) {
            user = users.loginPhone(phone, r.get("password", "pwd", "FT_USER_PASSWORD"),
                    r.get("code", "checkcode", "checkCode", "FT_USER_CHECKCODE"));
            if (user == null) {
                return status(1, "wrong phone, password or code");
            }
            users.bindDevice(user, deviceKey(r));
        } else {
            String key = deviceKey(r);
            if (key.length() == 0) {
                return status(1, "no device key");
            }
            user = users.loginDevice(key);
        }
        return json(loginJson(user));
    }

    /** a=register: phone, password, optional name. The same JSON as login. */
    public byte[] register(Request r) {
        String phone = phone(r);
        if (phone.length() == 0) {
            return status(1, "no phone");
        }
        UserStore.User user = users.register(phone, r.get("password", "pwd"), r.get("name", "nickname"));
        if (user == null) {
            return status(1, "phone already registered");
        }
        users.bindDevice(user, deviceKey(r));
        return json(loginJson(user));
    }

    private Map<String, Object> loginJson(UserStore.User user) {
        Map<String, Object> o = ok();
        o.put("ggid", user.ggid);
        o.put("name", user.name);
        o.put("last_name", user.lastName);
        o.put("isVipUser", user.vip ? 1 : 0);
        o.put("mobile", user.phone);
        o.put("token", user.token);
        o.put("expiretime", UserStore.format(user.tokenExpires));
        o.put("isNewUser", user.isNew);
        return o;
    }

    /** a=smsDown: phone. CheckCodeBean: status_code, status_msg, checkCode (no SMS goes out). */
    public byte[] smsDown(Request r) {
        String phone = phone(r);
        if (phone.length() == 0) {
            return status(1, "no phone");
        }
        Map<String, Object> o = ok();
        o.put("checkCode", users.newSmsCode(phone));
        return json(o);
    }

    /**
     * a=smsCheck: phone, code (the bind screen sends the typed code as mobileCode). BaseResponse:
     * status_code 0 when the code is the last one sent; the phone is then bound to the request's
     * user.
     */
    public byte[] smsCheck(Request r) {
        String phone = phone(r);
        boolean good = users.checkSmsCode(phone, r.get("mobileCode", "code", "checkcode", "checkCode"));
        if (!good) {
            return status(1, "wrong code");
        }
        UserStore.User user = identify(r);
        if (user != null && !users.bindPhone(user, phone)) {
            return status(1, "phone already bound to another account");
        }
        return status(0, "");
    }

    /**
     * a=updateNickName: nickName, passCode = MD5 hex of ggid + nickName + "PASSCODE_SALT" (the
     * nickname screen's check). BaseResponse: status_code 0 and the user's name changed.
     */
    public byte[] updateNickName(Request r) {
        UserStore.User user = identify(r);
        if (user == null) {
            return status(1, "not logged in");
        }
        String name = r.get("nickName", "nickname");
        if (name.length() == 0) {
            return status(1, "no nickname");
        }
        if (!md5Hex(user.ggid + name + "PASSCODE_SALT").equalsIgnoreCase(r.get("passCode"))) {
            return status(1, "bad pass code");
        }
        users.rename(user, name);
        return status(0, "");
    }

    static String md5Hex(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user info. Plain JSON for c=Api&m=home&a=userinfo (read by fastjson into NewUserInfo
     * and, the same object, by com.obvino.protocol.data.UserInfo); a request that also names a
     * funid gets it as block 20010 of a protocol reply (UserInfoControl).
     */
    public byte[] userInfo(Request r) {
        UserStore.User user = identify(r);
        Map<String, Object> o = user == null ? null : userJson(user, r);
        if (r.get("funid").length() > 0) {
            List<Blocks.Block> blocks = new ArrayList<Blocks.Block>();
            if (o != null) {
                blocks.add(Blocks.json(BLOCK_USER_INFO, o));
            }
            return protocol(r, user == null ? "not logged in" : "", blocks);
        }
        return o == null ? status(1, "not logged in") : json(o);
    }

    Map<String, Object> userJson(UserStore.User user, Request r) {
        Map<String, Object> o = ok();
        // NewUserInfo
        o.put("ggid", user.ggid);
        o.put("name", user.name);
        o.put("mobile", user.phone);
        o.put("money", user.balance);
        o.put("last_name", user.lastName);
        o.put("isVipUser", user.vip ? 1 : 0);
        o.put("vipExpireTime", user.vip ? "-1" : "");
        o.put("charge", 1);
        o.put("gift", 1);
        o.put("integral", Integer.toString(user.score));
        // com.obvino.protocol.data.UserInfo ("gg" is the account number it checks)
        o.put("href", "");
        o.put("isNewUser", user.isNew);
        o.put("vipRedPoint", 0);
        o.put("vipTipMsg", "");
        o.put("vipPageUrl", r.base() + "/webApp/volcano/vip.html?cute=3");
        o.put("gg", user.ggid);
        o.put("nickname", user.name);
        o.put("phone", user.phone);
        o.put("balance", user.balance + user.giftBalance);
        o.put("chargebalance", user.balance);
        o.put("giftbalance", user.giftBalance);
        o.put("isauto", 0);
        o.put("qqbind", false);
        o.put("score", user.score);
        o.put("imgsrc", "");
        o.put("faceid", 0);
        o.put("faceids", new ArrayList<Object>());
        o.put("sex", 0);
        o.put("loginclass", user.phone.length() > 0 ? 1 : 0);
        o.put("level", "1");
        o.put("leveltip", 0);
        o.put("rechargetip", 0);
        o.put("experience", "0");
        o.put("unusedCouponsNum", 0);
        o.put("hasNewMsgNotify", false);
        return o;
    }

    /**
     * funid 4476 (ResponseParser AUTO_LOGIN) by the auto-login token: UTF ggid, UTF name, int code
     * (0 logged in, 1 unknown or expired token), int state (1 VIP), UTF the token to keep.
     * funid 4524 (AUTO_LOGIN_GO) by the goid or the token: the same without the last string.
     */
    public byte[] autoLogin(Request r, boolean go) {
        UserStore.User user = users.byToken(r.get("token"));
        if (user == null && go && r.get("goid").length() > 0) {
            user = users.loginDevice("go:" + r.get("goid"));
        }
        if (user == null) {
            return Blocks.session("", "", 1, 0, go ? null : "");
        }
        return Blocks.session(user.ggid, user.name, 0, user.vip ? 1 : 0, go ? null : user.token);
    }

    /** funid 4563 (JSON text, TokenParser): token, ggid, expiretime of the request's user. */
    public byte[] token(Request r) {
        UserStore.User user = identify(r);
        if (user == null) {
            return status(1, "not logged in");
        }
        Map<String, Object> o = ok();
        o.put("token", user.token);
        o.put("ggid", user.ggid);
        o.put("expiretime", UserStore.format(user.tokenExpires));
        return json(o);
    }

    // ---------------------------------------------------------------- start config

    /**
     * funid -1: the start config (ResponseParser.handleStartData into GlobalVar.startData). Its
     * first tab is this server's host:port, which AppInitializer makes the web host.
     */
    public byte[] startConfig(Request r) {
        UserStore.User user = identify(r);
        String base = r.base();
        Blocks.StartConfig config = new Blocks.StartConfig()
                .head(10001, "1")
                .head(10002, user == null ? catalog.welcome : catalog.welcome + ", " + user.name)
                .head(10003, catalog.siteName)
                .head(10004, "");

        List<String> tabs = new ArrayList<String>();
        tabs.add(r.hostPort);
        config.tabs(tabs);

        Map<Integer, String> urls = new LinkedHashMap<Integer, String>();
        urls.put(15, base + "/webApp/volcano/index.html");
        urls.put(18, base + "/api?c=Api&m=home&a=register");
        urls.put(19, base + "/api?c=Api&m=home&a=modifyPassword");
        urls.put(20, base + "/api?c=Api&m=home&a=smsDown");
        urls.put(21, base + "/webApp/volcano/pay.html");
        // 25 is the share (WeChat) app id the app registers its share API with.
        urls.put(25, "wx5eb2d3f1a4c6e801");
        config.config(urls);

        List<String> names = new ArrayList<String>();
        for (Catalog.Book b : catalog.books) {
            names.add(b.name);
        }
        config.searchTags(catalog.searchUpdated, names);

        Map<Integer, String> actions = new LinkedHashMap<Integer, String>();
        actions.put(1, Integer.toString(catalog.updateCycleDays));
        config.actions(actions);

        config.name(catalog.recommendText);

        Map<Integer, Boolean> flags = new LinkedHashMap<Integer, Boolean>();
        flags.put(5, user != null && user.vip);
        flags.put(6, user == null || user.isNew);
        config.flags(flags);

        Map<Integer, String> ranks = new LinkedHashMap<Integer, String>();
        for (Catalog.Rank rank : catalog.ranks) {
            ranks.put(rank.id, rank.name);
        }
        config.rankTabs(ranks);
        return config.bytes();
    }

    // ---------------------------------------------------------------- book lists

    /**
     * Book-list funids, answered as protocol replies with 20002 blocks (BookList2 JSON):
     * 4002 rank (pty = rank id, pn = page), 4516 category (id / lid / mid = category, pn),
     * 4627 selection (gattribution = category, -1 with gtype = category name; pn),
     * 4485 free books, one block per category, 4003 a book's details (bookid): the book, then the
     * other books.
     */
    public byte[] bookList(Request r, int funid) {
        UserStore.User user = identify(r);
        List<Blocks.Block> blocks = new ArrayList<Blocks.Block>();
        int page = Math.max(1, r.getInt(1, "pn", "page"));
        switch (funid) {
            case FUNID_RANK: {
                Catalog.Rank rank = catalog.rank(r.getInt(1, "pty"));
                blocks.add(listBlock(r, user, funid, "pty=" + (rank == null ? 0 : rank.id),
                        rank == null ? "" : rank.name, catalog.ranked(rank), page));
                break;
            }
            case FUNID_CATEGORY: {
                int id = r.getInt(0, "id", "lid", "mid");
                Catalog.Category c = catalog.category(id);
                blocks.add(listBlock(r, user, funid, "id=" + id, c == null ? "" : c.name,
                        c == null ? new ArrayList<Catalog.Book>() : catalog.booksInCategory(id), page));
                break;
            }
            case FUNID_SELECTION: {
                int id = r.getInt(0, "gattribution");
                if (id < 0) {
                    id = -1;
                    for (Catalog.Category c : catalog.categories) {
                        if (c.name.equalsIgnoreCase(r.get("gtype"))) {
                            id = c.id;
                        }
                    }
                }
                Catalog.Category c = catalog.category(id);
                List<Catalog.Book> books = id == 0 ? catalog.books
                        : (c == null ? new ArrayList<Catalog.Book>() : catalog.booksInCategory(id));
                blocks.add(listBlock(r, user, funid, "gattribution=" + id, c == null ? "" : c.name, books, page));
                break;
            }
            case FUNID_BOOK_INFO: {
                Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
                if (book == null) {
                    break;
                }
                List<Catalog.Book> one = new ArrayList<Catalog.Book>();
                one.add(book);
                blocks.add(listBlock(r, user, funid, "bookid=" + book.id, book.name, one, 1));
                List<Catalog.Book> like = new ArrayList<Catalog.Book>();
                for (Catalog.Book b : catalog.books) {
                    if (b.id != book.id) {
                        like.add(b);
                    }
                }
                blocks.add(listBlock(r, user, funid, "bookid=" + book.id, "", like, 1, like.size()));
                break;
            }
            case FUNID_LIMIT_FREE: {
                for (Catalog.Category c : catalog.categories) {
                    List<Catalog.Book> free = new ArrayList<Catalog.Book>();
                    for (Catalog.Book b : catalog.booksInCategory(c.id)) {
                        if (b.free) {
                            free.add(b);
                        }
                    }
                    if (!free.isEmpty()) {
                        blocks.add(listBlock(r, user, funid, "id=" + c.id, c.name, free, 1, free.size()));
                    }
                }
                break;
            }
            default:
                return null;
        }
        return protocol(r, "", blocks);
    }

    private Blocks.Block listBlock(Request r, UserStore.User user, int funid, String query, String title,
                                   List<Catalog.Book> books, int page) {
        return listBlock(r, user, funid, query, title, books, page, catalog.pageSize);
    }

    /** One BookList2 block: href, funid, title, total, totalpage, currentpage, VIP fields, blist. */
    Blocks.Block listBlock(Request r, UserStore.User user, int funid, String query, String title,
                                   List<Catalog.Book> books, int page, int pageSize) {
        int totalPages = Math.max(1, (books.size() + pageSize - 1) / pageSize);
        int current = Math.min(page, totalPages);
        Map<String, Object> o = Json.object();
        o.put("href", "funid=" + funid + "&" + query + "&pn=" + current);
        o.put("funid", funid);
        o.put("title", title);
        o.put("total", books.size());
        o.put("totalpage", totalPages);
        o.put("currentpage", current);
        o.put("isVipUser", user != null && user.vip ? 1 : 0);
        o.put("isVipBook", 0);
        o.put("vipAllBookDiscount", 1.0);
        List<Object> list = new ArrayList<Object>();
        for (int i = (current - 1) * pageSize; i < Math.min(books.size(), current * pageSize); i++) {
            list.add(bookJson(r, books.get(i)));
        }
        o.put("blist", list);
        return Blocks.json(BLOCK_BOOK_LIST, o);
    }

    /** A book as the list and detail parsers read it (several key spellings the app's classes use). */
    Map<String, Object> bookJson(Request r, Catalog.Book b) {
        Catalog.Category c = catalog.category(b.category);
        Map<String, Object> o = Json.object();
        o.put("id", b.id);
        o.put("bookid", b.id);
        o.put("name", b.name);
        o.put("bookname", b.name);
        o.put("author", b.author);
        o.put("imgid", Integer.toString(b.id));
        o.put("imgsrc", coverUrl(r, b));
        o.put("width", "90");
        o.put("height", "120");
        o.put("intro", b.intro);
        o.put("description", b.intro);
        o.put("brief", b.intro);
        o.put("category", b.category);
        o.put("categoryname", c == null ? "" : c.name);
        o.put("status", b.finished ? 2 : 1);
        o.put("size", b.words());
        o.put("wordsum", b.words());
        o.put("chapters", b.chapters.size());
        o.put("lattestChapter", b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1).title);
        o.put("price", b.price);
        o.put("isfree", b.free ? 1 : 0);
        o.put("freeflag", b.free ? 1 : 0);
        o.put("wholeprice", b.price);
        o.put("boughtflag", Orders.boughtAll(identify(r), b) ? 1 : 0);
        o.put("unitprice", b.free ? 0 : 1);
        o.put("booktype", 0);
        o.put("source", catalog.siteName);
        o.put("readcount", b.reads);
        o.put("pv", b.reads);
        o.put("updatetime", b.updated);
        o.put("href", "funid=" + FUNID_READ + "&bookid=" + b.id);
        return o;
    }

    static String coverUrl(Request r, Catalog.Book b) {
        return r.base() + "/files/" + b.cover;
    }

    // ---------------------------------------------------------------- server pages

    /**
     * funid 4001 (UrlParams.buildParamUrl: a server page by id), a protocol reply with one 30003
     * block (CommonPage): for a book id the book's page (intro, author, a link per chapter that
     * opens the reader), for a category id the category's books; null for other ids.
     */
    public byte[] page(Request r) {
        int id = r.getInt(0, "id");
        List<Object> items = new ArrayList<Object>();
        String title;
        Catalog.Book book = catalog.book(id);
        Catalog.Category category = catalog.category(id);
        if (book != null) {
            title = book.name;
            items.add(pageItem(10001, book.author, null));
            items.add(pageItem(10001, book.intro, null));
            for (Catalog.Chapter c : book.chapters) {
                items.add(pageItem(10002, c.title + (c.vip && !book.free ? " (VIP)" : ""),
                        "funid=" + FUNID_READ + "&bookid=" + book.id + "&p=" + c.id + "&bookname=" + book.name));
            }
        } else if (category != null) {
            title = category.name;
            for (Catalog.Book b : catalog.booksInCategory(category.id)) {
                items.add(pageItem(10002, b.name + " - " + b.author, "funid=" + FUNID_PAGE + "&id=" + b.id));
            }
        } else {
            return null;
        }
        Map<String, Object> o = Json.object();
        o.put("title", title);
        o.put("bgcolor", -1);
        o.put("items", items);
        List<Blocks.Block> blocks = new ArrayList<Blocks.Block>();
        blocks.add(Blocks.utfJson(BLOCK_PAGE, o));
        return protocol(r, "", blocks);
    }

    /**
     * A text (10001) or link (10002) element: value, align, fontsize (-1 = the app's size), href
     * (a query after "?", as ApiRequest reads a link).
     */
    static Map<String, Object> pageItem(int type, String value, String href) {
        Map<String, Object> o = Json.object();
        o.put("type", type);
        o.put("value", value);
        o.put("align", 0);
        o.put("fontsize", -1);
        if (type == 10001) {
            o.put("color", -1);
            o.put("isbold", 0);
        } else {
            o.put("href", "?" + href);
        }
        return o;
    }

    // ---------------------------------------------------------------- reading

    /**
     * c=Api&m=home&a=content: bookid, chapter_id or p (1-based), userid; optional fwi. JSON read
     * by fastjson into BookContentInfo. status_code 0 with the chapter; 1 unknown book or chapter; past
     * the last chapter status_code 0 with allChapter alone (the reader ends the book there). A VIP chapter of a paid book, for a user who is not VIP, comes with
     * book_is_vip_free 1, need_money and only its first line.
     */
    public byte[] content(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
        if (book == null) {
            return status(1, "no such book");
        }
        int id = r.getInt(0, "chapter_id");
        if (id <= 0) {
            id = r.getInt(1, "p");
        }
        Map<String, Object> o = ok();
        o.put("bookid", Integer.toString(book.id));
        o.put("book_name", book.name);
        o.put("book_author", book.author);
        o.put("allChapter", book.chapters.size());
        Catalog.Chapter chapter = book.chapter(id);
        if (chapter == null) {
            return id > book.chapters.size() ? json(o) : status(1, "no such chapter");
        }
        UserStore.User user = identify(r);
        boolean vip = user != null && user.vip;
        boolean locked = chapter.vip && !book.free && !vip && !(user != null && user.hasBought(book.id, chapter.id));
        String text = chapter.text;
        if (locked) {
            int nl = text.indexOf('\n');
            text = nl < 0 ? text : text.substring(0, nl);
        }
        o.put("book_cid", chapter.id);
        o.put("book_chap_name", chapter.title);
        o.put("book_content", text);
        o.put("book_is_vip_free", locked ? 1 : 0);
        o.put("book_is_html", 0);
        o.put("need_money", locked ? book.price : 0);
        o.put("user_money", user == null ? 0 : user.balance);
        o.put("userisvip", vip ? 1 : 0);
        o.put("isshowAd", 0);
        o.put("nextChapterId", chapter.id < book.chapters.size() ? chapter.id + 1 : 0);
        o.put("lastChapterId", chapter.id - 1);
        o.put("firstPageStartWordIndex", r.getInt(-1, "fwi"));
        return json(o);
    }

    /**
     * funid 4009 alone (BookDownloader, a chapter to keep): bookid, p. UTF "evrotia", UTF "ggbook",
     * header fields, then one 20007 block (BookContent JSON: href, bookid, bookname, author, pid,
     * pname, newest, content, ishtml); the same lock as a=content. null for an unknown chapter.
     */
    public byte[] chapterFile(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
        Catalog.Chapter chapter = book == null ? null : book.chapter(r.getInt(1, "p", "chapter_id"));
        if (chapter == null) {
            return null;
        }
        UserStore.User user = identify(r);
        String text = chapter.text;
        if (chapter.vip && !book.free && !(user != null && (user.vip || user.hasBought(book.id, chapter.id))) && text.indexOf('\n') >= 0) {
            text = text.substring(0, text.indexOf('\n'));
        }
        Map<String, Object> o = Json.object();
        o.put("href", "funid=" + FUNID_READ + "&bookid=" + book.id + "&p=" + chapter.id);
        o.put("bookid", book.id);
        o.put("bookname", book.name);
        o.put("author", book.author);
        o.put("pid", chapter.id);
        o.put("pname", chapter.title);
        o.put("newest", book.chapters.size());
        o.put("content", text);
        o.put("ishtml", 0);
        Map<String, String> fields = Blocks.fields();
        fields.put("funid", Integer.toString(FUNID_READ));
        return Blocks.protocolReply("evrotia", "ggbook", fields, Blocks.blocks(Blocks.json(BLOCK_CHAPTER, o)));
    }

    /**
     * funid 4522 (ChapterManager): bookid. One 20033 block (ChapterIndex JSON: bookid, bookname,
     * isdown, indexes of {start, end}, end not included); null for an unknown book.
     */
    public byte[] chapterIndex(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
        if (book == null) {
            return null;
        }
        Map<String, Object> range = Json.object();
        range.put("start", 1);
        range.put("end", book.chapters.size() + 1);
        List<Object> indexes = new ArrayList<Object>();
        indexes.add(range);
        Map<String, Object> o = Json.object();
        o.put("bookid", book.id);
        o.put("bookname", book.name);
        o.put("isdown", true);
        o.put("indexes", indexes);
        return protocol(r, "", Blocks.blocks(Blocks.json(BLOCK_CHAPTER_INDEX, o)));
    }

    /**
     * funid 4008 (DirDownloadTask): bookid, pn (1-based), ps (page size). One 20004 block
     * (BookDirList JSON: bookid, bookname, total, totalpage, currentpage, updatetime, dirlist of
     * {pid, pname, feetype}; feetype 1 for a VIP chapter of a paid book); null for an unknown book.
     */
    public byte[] chapterDir(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
        if (book == null) {
            return null;
        }
        int size = Math.max(1, r.getInt(30, "ps"));
        int totalPages = Math.max(1, (book.chapters.size() + size - 1) / size);
        int current = Math.min(Math.max(1, r.getInt(1, "pn")), totalPages);
        List<Object> list = new ArrayList<Object>();
        for (int i = (current - 1) * size; i < Math.min(book.chapters.size(), current * size); i++) {
            Catalog.Chapter c = book.chapters.get(i);
            Map<String, Object> item = Json.object();
            item.put("pid", c.id);
            item.put("pname", c.title);
            item.put("feetype", c.vip && !book.free ? 1 : 0);
            list.add(item);
        }
        Map<String, Object> o = Json.object();
        o.put("bookid", book.id);
        o.put("bookname", book.name);
        o.put("title", book.name);
        o.put("total", book.chapters.size());
        o.put("totalpage", totalPages);
        o.put("currentpage", current);
        o.put("updatetime", book.updated);
        o.put("dirlist", list);
        return protocol(r, "", Blocks.blocks(Blocks.json(BLOCK_DIR_LIST, o)));
    }

    // ---------------------------------------------------------------- fonts

    /**
     * c=Api&m=home&a=getfonturl: FontResults JSON: status_code, status_msg, list of
     * {type, title, downUrl, size}; downUrl is this server's /files/font/&lt;type&gt;.ttf.
     */
    public byte[] fontList(Request r) {
        Map<String, Object> o = ok();
        List<Object> list = new ArrayList<Object>();
        for (Catalog.Font f : catalog.fonts) {
            Map<String, Object> item = Json.object();
            item.put("type", f.type);
            item.put("title", f.title);
            item.put("downUrl", r.base() + "/files/font/" + f.type + ".ttf");
            item.put("size", f.size);
            list.add(item);
        }
        o.put("list", list);
        return json(o);
    }

    // ---------------------------------------------------------------- shelf

    /**
     * c=Api&m=home&a=bookshelfdown: BookShelfListInfo JSON: current_page, total_page, book_list of
     * {bookid, book_name, book_cover, my_lastcid, ast_cid, char_index, update_time} (numbers as
     * text, the app parses them). Paged by page / pn when given, else all in one page.
     */
    public byte[] shelfDown(Request r) {
        UserStore.User user = identify(r);
        if (user == null) {
            return status(1, "not logged in");
        }
        List<UserStore.ShelfEntry> shelf = users.shelf(user);
        int page = r.getInt(0, "page", "pn", "p");
        int size = page > 0 ? catalog.pageSize : Math.max(1, shelf.size());
        int totalPages = Math.max(1, (shelf.size() + size - 1) / size);
        int current = Math.min(Math.max(1, page), totalPages);
        List<Object> list = new ArrayList<Object>();
        for (int i = (current - 1) * size; i < Math.min(shelf.size(), current * size); i++) {
            UserStore.ShelfEntry e = shelf.get(i);
            Catalog.Book b = catalog.book(e.bookId);
            Map<String, Object> item = Json.object();
            item.put("bookid", Integer.toString(e.bookId));
            item.put("book_name", b == null ? "" : b.name);
            item.put("book_cover", b == null ? "" : coverUrl(r, b));
            item.put("my_lastcid", Integer.toString(e.lastChapterId));
            item.put("ast_cid", Integer.toString(b == null ? 0 : b.chapters.size()));
            item.put("char_index", Integer.toString(e.charIndex));
            item.put("update_time", e.updateTime);
            list.add(item);
        }
        Map<String, Object> o = ok();
        o.put("current_page", current);
        o.put("total_page", totalPages);
        o.put("book_list", list);
        return json(o);
    }

    /**
     * c=Api&m=home&a=bookshelfupNew: datas = JSON array of {bookid, status, update_time,
     * my_lastcid, char_index} (URL-encoded). Entries of catalogue books are kept on the user's
     * shelf; status 2 or a negative status (the app sends -1 for a deleted book) removes one.
     * Reply: status_code, status_msg, count.
     */
    public byte[] shelfUp(Request r) {
        UserStore.User user = identify(r);
        if (user == null) {
            return status(1, "not logged in");
        }
        String datas = r.get("datas");
        if (datas.startsWith("%")) {
            datas = Request.decode(datas);
        }
        List<Object> items;
        try {
            items = Json.list(Json.parse(datas.length() == 0 ? "[]" : datas));
        } catch (IllegalArgumentException e) {
            return status(1, "bad datas");
        }
        int count = 0;
        for (Object item : items) {
            Map<String, Object> m = Json.map(item);
            int bookId = (int) Json.num(m, "bookid", 0);
            if (catalog.book(bookId) == null) {
                continue;
            }
            // the app sends -1 for a book deleted from its shelf (BookShelfDao.deleteShelfItem)
            if (Json.num(m, "status", 0) == 2 || Json.num(m, "status", 0) < 0) {
                users.removeShelf(user, bookId);
            } else {
                UserStore.ShelfEntry e = new UserStore.ShelfEntry();
                e.bookId = bookId;
                e.status = (int) Json.num(m, "status", 0);
                e.lastChapterId = (int) Json.num(m, "my_lastcid", 0);
                e.charIndex = (int) Json.num(m, "char_index", 0);
                e.updateTime = Json.str(m, "update_time", "");
                users.putShelf(user, e);
            }
            count++;
        }
        Map<String, Object> o = ok();
        o.put("status_msg", count + " books synced");
        o.put("count", count);
        return json(o);
    }

    // ---------------------------------------------------------------- helpers

    /** A protocol reply (ResponseParser.handleProtocolResults) with the request's funid in its header. */
    byte[] protocol(Request r, String message, List<Blocks.Block> blocks) {
        Map<String, String> fields = Blocks.fields();
        fields.put("funid", r.get("funid"));
        fields.put("time", UserStore.now());
        return Blocks.protocolReply("0", message, fields, blocks);
    }

    static Map<String, Object> ok() {
        Map<String, Object> o = Json.object();
        o.put("status_code", 0);
        o.put("status_msg", "");
        return o;
    }

    static byte[] status(int code, String message) {
        Map<String, Object> o = Json.object();
        o.put("status_code", code);
        o.put("status_msg", message);
        return json(o);
    }

    /** The /api/v1/ replies' form (topics, coupons): error {errorCode, errorMsg}, and data when there is any. */
    static byte[] error(String code, String message, Object data) {
        Map<String, Object> error = Json.object();
        error.put("errorCode", code);
        error.put("errorMsg", message);
        Map<String, Object> o = Json.object();
        o.put("error", error);
        if (data != null) {
            o.put("data", data);
        }
        return json(o);
    }

    static byte[] json(Map<String, Object> o) {
        return Json.write(o).getBytes(StandardCharsets.UTF_8);
    }
}
