/*
 * Stand-in for the app's book server (test code, not part of the app): a paid chapter's fee list
 * and the order that pays for chapters with the user's coins.
 */
package bookserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * funid 4010. The prices come from the catalogue (a paid book's price per chapter); the server
 * never takes the price the app sends. Coins are only ever taken from a balance that covers the
 * price: every user starts with none, so an order fails and nothing is bought unless a test gave
 * the user coins.
 */
public class Orders {

    public static final int FUNID_ORDER = 4010;
    /** DCFeeList JSON. */
    public static final int BLOCK_FEE_LIST = 20008;
    /** ActionResult JSON: type, funid, flag (1 done, -1 failed), msg. */
    public static final int BLOCK_ACTION_RESULT = 20025;
    /** ToastMessage: one UTF string of JSON {message, yoffset}. */
    public static final int BLOCK_TOAST = 30001;
    /** PopupPage: one UTF string of JSON, a CommonPage with two buttons. */
    public static final int BLOCK_POPUP = 30002;
    /** The most chapters one order buys. */
    static final int MAX_CHAPTERS = 10;
    /** The price of a bundle of more than one chapter, as a fraction of the chapters' prices. */
    static final double BUNDLE_RATE = 0.9;

    private final Catalog catalog;
    private final UserStore users;
    private final Replies replies;
    private final Coupons coupons = new Coupons();

    public Orders(Catalog catalog, UserStore users, Replies replies) {
        this.catalog = catalog;
        this.users = users;
        this.replies = replies;
    }

    /**
     * Without busentity: the fee list of chapter p of bookid (one 20008 block), null for an
     * unknown chapter. With busentity, the fee string of a fee list entry
     * ("c_price_chapter_count[,d_rate]"): the order of count chapters from that chapter.
     */
    public byte[] order(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid", "id"));
        if (!r.has("busentity")) {
            Catalog.Chapter chapter = book == null ? null : book.chapter(r.getInt(1, "p", "chapter_id"));
            return chapter == null ? null : feeList(r, book, chapter);
        }
        String[] fields = r.get("busentity").split(",")[0].split("_");
        int first = fields.length > 3 ? parse(fields[2]) : 0;
        int count = fields.length > 3 ? parse(fields[3]) : 0;
        UserStore.User user = replies.identify(r);
        String message;
        boolean done = false;
        if (book == null || book.free || book.chapter(first) == null || count < 1) {
            message = "Nothing to buy.";
        } else if (user == null) {
            message = "Sign in to buy chapters.";
        } else {
            count = Math.min(count, Math.min(MAX_CHAPTERS, book.chapters.size() - first + 1));
            int couponId = r.getInt(0, "couponsId");
            int price = coupons.cost(user, couponId, price(book, count), false);
            done = users.pay(user, price, book.id, first, count);
            if (done) {
                coupons.cost(user, couponId, price(book, count), true);
            }
            message = done ? count + " chapter(s) bought for " + price + " coins."
                    : "Not enough coins: " + price + " needed, " + user.balance + " left. Top up first.";
        }
        Map<String, Object> result = Json.object();
        result.put("type", 0);
        result.put("funid", FUNID_ORDER);
        result.put("flag", done ? 1 : -1);
        result.put("msg", message);
        if (!done && user != null && book != null && !book.free && count >= 1 && book.chapter(first) != null) {
            // not enough coins: a dialog that offers the recharge screen (funid 4022)
            return replies.protocol(r, message, Blocks.blocks(Blocks.json(BLOCK_ACTION_RESULT, result),
                    Blocks.utfJson(BLOCK_POPUP, rechargePopup(message))));
        }
        Map<String, Object> toast = Json.object();
        toast.put("message", message);
        toast.put("yoffset", 0);
        return replies.protocol(r, message, Blocks.blocks(Blocks.json(BLOCK_ACTION_RESULT, result),
                Blocks.utfJson(BLOCK_TOAST, toast)));
    }

    /** A PopupPage (CommonPage JSON with two buttons): the message, Recharge (funid 4022) and Cancel. */
    private static Map<String, Object> rechargePopup(String message) {
        List<Object> items = new ArrayList<Object>();
        items.add(Replies.pageItem(10001, message, null));
        Map<String, Object> o = Json.object();
        o.put("title", "Not enough coins");
        o.put("bgcolor", -1);
        o.put("items", items);
        o.put("lefttext", "Recharge");
        o.put("leftaction", "?funid=4022");
        o.put("righttext", "Cancel");
        o.put("rightaction", "");
        return o;
    }

    /**
     * The DCFeeList of a chapter: this chapter alone and, when more follow, the chapters from it
     * on (at most MAX_CHAPTERS) at BUNDLE_RATE. href is the order's link; its first parameter,
     * busentity, is the one the app fills with the chosen entry's feeParams.
     */
    private byte[] feeList(Request r, Catalog.Book book, Catalog.Chapter chapter) {
        UserStore.User user = replies.identify(r);
        int left = Math.min(MAX_CHAPTERS, book.chapters.size() - chapter.id + 1);
        List<Object> fees = new ArrayList<Object>();
        fees.add(fee(book, chapter, 1, "This chapter"));
        if (left > 1) {
            fees.add(fee(book, chapter, left, "The next " + left + " chapters"));
        }
        Map<String, Object> o = Json.object();
        o.put("href", "?busentity=&funid=" + FUNID_ORDER + "&bookid=" + book.id + "&p=" + chapter.id);
        o.put("name", book.name);
        o.put("title", chapter.title);
        o.put("desc", "");
        o.put("url", "");
        o.put("balance", Integer.toString(user == null ? 0 : user.balance));
        o.put("pname", chapter.title);
        o.put("auto", 1);
        o.put("maxChapters", left);
        o.put("isVipBook", book.free ? 0 : 1);
        o.put("isVipUser", user != null && user.vip ? 1 : 0);
        o.put("vipAllBookDiscount", 1.0);
        o.put("vipPageUrl", r.base() + "/webApp/volcano/vip.html?cute=3");
        o.put("feelist", fees);
        List<Object> mine = coupons.of(user);
        if (!mine.isEmpty()) {
            // only with some: the sheet takes an empty list for coupons to choose from
            o.put("couponsPurchaseInfos", mine);
        }
        return replies.protocol(r, "", Blocks.blocks(Blocks.json(BLOCK_FEE_LIST, o)));
    }

    /** One FeeInfo JSON. */
    private Map<String, Object> fee(Catalog.Book book, Catalog.Chapter from, int count, String label) {
        int full = book.price * count;
        int price = price(book, count);
        double rate = count > 1 ? BUNDLE_RATE : 1.0;
        Map<String, Object> m = Json.object();
        m.put("feeType", 0);
        m.put("message", label);
        m.put("feeCode", "c" + count);
        m.put("price", price);
        m.put("originalPrice", full);
        m.put("discountRate", rate);
        m.put("discountFlag", count > 1 ? 1 : 0);
        m.put("status", 1);
        m.put("detail", from.title);
        m.put("feeParams", "c_" + full + "_" + from.id + "_" + count + ",d_" + rate);
        m.put("buyStat", "1");
        m.put("orderId", book.id + "-" + from.id + "-" + count);
        m.put("buyCount", count);
        return m;
    }

    /**
     * The answer to every call of the pay SDK's gateway (/paygateway/...): there is none here, so
     * the call is refused in the gateway's error format and the SDK reports the payment failed.
     */
    static byte[] gatewayRefusal() {
        Map<String, Object> error = Json.object();
        error.put("error_code", "UNAVAILABLE");
        error.put("error_msg", "no pay gateway here");
        Map<String, Object> o = Json.object();
        o.put("error_result", error);
        return Replies.json(o);
    }

    /** The users' coupons, for a test that gives one. */
    public Coupons coupons() {
        return coupons;
    }

    /** Whether the user has bought every chapter of a paid book that is for sale (its VIP chapters). */
    static boolean boughtAll(UserStore.User user, Catalog.Book book) {
        if (user == null || book.free) {
            return false;
        }
        for (Catalog.Chapter c : book.chapters) {
            if (c.vip && !user.hasBought(book.id, c.id)) {
                return false;
            }
        }
        return true;
    }

    private static int price(Catalog.Book book, int count) {
        return count > 1 ? (int) Math.round(book.price * count * BUNDLE_RATE) : book.price;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
