/*
 * Stand-in for the app's book server (test code, not part of the app): a small HTTP server on
 * 127.0.0.1 that answers the app's requests from a catalogue it ships and users it keeps in memory.
 */
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Routes:
 * <ul>
 * <li>/api, /api/..., /api&lt;suffix&gt; (a request's path suffix on the host), /index.php, / with a= : the
 * c=Api&amp;m=home&amp;a=... calls (JSON text);
 * /home/Api/&lt;a&gt; the same by path;</li>
 * <li>the same paths with funid= and no a= : the funid protocol (binary, see {@link Blocks});</li>
 * <li>the same with a=Subject : a redirect to the subject's page;</li>
 * <li>/files/... : covers and fonts, GET or HEAD, with Range (206) for resuming;</li>
 * <li>/api/v1/coupons/collection/... : book coupons ({@link AccountReplies});</li>
 * <li>/webApp/volcano/*.html : the web host's pages;</li>
 * <li>/paygateway/... : the pay SDK's gateway, which is not kept here: every call is refused;</li>
 * <li>/api/v1/topic/... : a topic's page and comments ({@link StoreReplies}).</li>
 * </ul>
 * Anything else is 404.
 */
public class BookServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final UserStore users = new UserStore();
    private final Replies replies;
    private final ScreenReplies screens;
    private final FileStore files;
    private final WebPages pages;
    private final RecReplies recs;
    private final Orders orders;
    private final AccountReplies account;
    private final ReadingReplies reading;
    private final StoreReplies store;
    private final RewardReplies rewards;

    private BookServer(Catalog catalog, int port) throws IOException {
        this.catalog = catalog;
        this.replies = new Replies(catalog, users);
        this.screens = new ScreenReplies(catalog, replies);
        this.files = new FileStore(catalog);
        this.recs = new RecReplies(catalog, replies);
        this.orders = new Orders(catalog, users, replies);
        this.account = new AccountReplies(catalog, replies, users);
        this.pages = new WebPages(catalog, replies, account);
        this.reading = new ReadingReplies(catalog, users, replies);
        this.store = new StoreReplies(catalog, replies);
        this.rewards = new RewardReplies(catalog, users, replies);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "bookserver");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the shipped catalogue. */
    public static BookServer start(int port) throws IOException {
        return new BookServer(Catalog.load(), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:54321 : the value for the app's server setting. */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The account replies, for a test that publishes a release or looks at a user's reading time. */
    public AccountReplies account() {
        return account;
    }

    /** The accounts, for a test that needs to look at them or to make one VIP. */
    public UserStore users() {
        return users;
    }

    public Catalog catalog() {
        return catalog;
    }

    /** The fee lists and orders, for a test that gives a user a coupon. */
    public Orders orders() {
        return orders;
    }

    /** The rewards books have had, for a test that looks at them. */
    public RewardReplies rewards() {
        return rewards;
    }

    /** The contents and pop record replies, for a test that looks at a user's popup clicks. */
    public ReadingReplies reading() {
        return reading;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        BookServer s = start(port);
        System.out.println("book server stand-in at " + s.address());
    }

    // ------------------------------------------------------------------ routing

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange, "127.0.0.1:" + port());
            String path = r.path;
            if (path.startsWith("/files/")) {
                serveFile(exchange, r, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/api/v1/coupons/collection")) {
                byte[] coupons = account.coupons(r, path);
                send(exchange, coupons == null ? 401 : 200, "application/json; charset=utf-8", coupons == null ? new byte[0] : coupons);
                return;
            }
            if (path.startsWith("/webApp/volcano/")) {
                String html = pages.page(path.substring("/webApp/volcano/".length()), r);
                if (html == null) {
                    send(exchange, 404, "text/html; charset=utf-8", "<h1>not found</h1>".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.endsWith("/rest/func/popupWinStatistics")) {
                send(exchange, 200, "application/json; charset=utf-8", reading.popupStatistics(r));
                return;
            }
            if (path.startsWith("/paygateway/")) {
                send(exchange, 503, "application/json; charset=utf-8", Orders.gatewayRefusal());
                return;
            }
            if (path.startsWith("/api/v1/topic/")) {
                byte[] topic = store.topic(r, path);
                send(exchange, topic == null ? 204 : 200, "application/json; charset=utf-8", topic == null ? new byte[0] : topic);
                return;
            }
            String action = r.get("a");
            if (path.startsWith("/home/Api/")) {
                action = path.substring("/home/Api/".length());
            } else if (!(path.equals("/") || path.startsWith("/api")
                    || path.endsWith("/index.php"))) {
                send(exchange, 404, "application/json; charset=utf-8", Replies.status(404, "unknown path " + path));
                return;
            }
            if ("subject".equalsIgnoreCase(action)) {
                exchange.getResponseHeaders().set("Location", RecReplies.subjectPage(r));
                send(exchange, 302, "text/html; charset=utf-8", new byte[0]);
                return;
            }
            byte[] reply;
            boolean binary = false;
            if (action.length() > 0) {
                reply = action(action, r);
                binary = reply != null && "userinfo".equalsIgnoreCase(action) && r.get("funid").length() > 0;
            } else if (r.get("funid").length() > 0) {
                reply = funid(r.getInt(Integer.MIN_VALUE, "funid"), r);
                binary = true;
            } else {
                reply = null;
            }
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8",
                        Replies.status(404, "unknown request a=" + action + " funid=" + r.get("funid")));
            } else {
                send(exchange, 200, binary ? "application/octet-stream" : "application/json; charset=utf-8", reply);
            }
        } catch (Exception e) {
            byte[] text = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
            try {
                send(exchange, 500, "text/plain; charset=utf-8", text);
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    /** The a=... calls, case-insensitive; null when unknown. */
    private byte[] action(String action, Request r) {
        String a = action.toLowerCase();
        if (a.equals("login")) {
            return replies.login(r);
        } else if (a.equals("register")) {
            return replies.register(r);
        } else if (a.equals("userinfo")) {
            return replies.userInfo(r);
        } else if (a.equals("content")) {
            return replies.content(r);
        } else if (a.equals("getfonturl")) {
            return replies.fontList(r);
        } else if (a.equals("smsdown")) {
            return replies.smsDown(r);
        } else if (a.equals("smscheck")) {
            return replies.smsCheck(r);
        } else if (a.equals("updatenickname")) {
            return replies.updateNickName(r);
        } else if (a.equals("bookshelfdown")) {
            return replies.shelfDown(r);
        } else if (a.equals("bookshelfupnew")) {
            return replies.shelfUp(r);
        } else if (a.equals("subjectlist")) {
            return recs.subjectList(r);
        } else if (a.equals("experienceup")) {
            return account.experienceUp(r, reading);
        } else if (a.equals("experiencedown")) {
            return account.experienceDown(r);
        } else if (a.equals("directory")) {
            return reading.directory(r);
        } else if (a.startsWith("comic") || a.startsWith("feature")) {
            return store.action(a, r);
        } else if (a.equals("modifypassword")) {
            return account.modifyPassword(r);
        } else if (a.equals("feedback")) {
            return account.feedback(r);
        }
        return null;
    }

    /** The funid requests; null when unknown. */
    private byte[] funid(int funid, Request r) {
        byte[] screen = screens.reply(r, funid);
        if (screen != null) {
            return screen;
        }
        byte[] stored = store.reply(r, funid);
        if (stored != null) {
            return stored;
        }
        byte[] reward = rewards.reply(r, funid);
        if (reward != null) {
            return reward;
        }
        switch (funid) {
            case Replies.FUNID_START:
                return replies.startConfig(r);
            case Replies.FUNID_AUTO_LOGIN:
                return replies.autoLogin(r, false);
            case Replies.FUNID_AUTO_LOGIN_GO:
                return replies.autoLogin(r, true);
            case Replies.FUNID_TOKEN:
                return replies.token(r);
            case Replies.FUNID_PAGE:
                return replies.page(r);
            case Replies.FUNID_READ:
                return replies.chapterFile(r);
            case Replies.FUNID_CHAPTER_INDEX:
                return replies.chapterIndex(r);
            case Replies.FUNID_DIR:
                return replies.chapterDir(r);
            case RecReplies.FUNID_READ_ENDING:
                return recs.readEnding(r);
            case Orders.FUNID_ORDER:
                return orders.order(r);
            case AccountReplies.FUNID_VERSION:
                return account.versionCheck(r);
            default:
                return replies.bookList(r, funid);
        }
    }

    /**
     * A file with Range support: "bytes=N-" or "bytes=N-M" gives 206 with Content-Range; a start
     * at or past the end gives 416; no Range gives 200 with the whole file.
     */
    private void serveFile(HttpExchange exchange, Request r, String name) throws IOException {
        byte[] bytes = name.startsWith("app/") ? account.appFile(name) : files.get(name);
        if (bytes == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = FileStore.contentType(name);
        String range = r.range;
        if (range == null || !range.trim().toLowerCase().startsWith("bytes=")) {
            send(exchange, 200, type, bytes);
            return;
        }
        String spec = range.trim().substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        long start;
        long end;
        try {
            if (dash == 0) {
                // suffix range: the last N bytes
                start = Math.max(0, bytes.length - Long.parseLong(spec.substring(1)));
                end = bytes.length - 1;
            } else {
                start = Long.parseLong(spec.substring(0, dash < 0 ? spec.length() : dash).trim());
                String last = dash < 0 ? "" : spec.substring(dash + 1).trim();
                end = last.length() == 0 ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(last));
            }
        } catch (NumberFormatException e) {
            send(exchange, 200, type, bytes);
            return;
        }
        if (start >= bytes.length || end < start) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(bytes, (int) start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        send(exchange, 206, type, part);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } catch (IOException e) {
            // The client may stop reading early (DownloadManager asks once only for the length).
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
                // as above
            }
        }
    }
}
