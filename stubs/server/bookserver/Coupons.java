/*
 * Stand-in for the app's book server (test code, not part of the app): the users' coupons for
 * buying chapters, kept in memory. Every user starts with none; only a test's own call gives one.
 */
package bookserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PAR coupon is worth a number of coins and pays a whole order it covers; a DISCOUNT coupon
 * takes a percentage off the coins an order costs. A coupon is used up by the order it pays.
 */
public class Coupons {

    static class Coupon {
        int id;
        String type;
        int balance;
        int discount;
    }

    private final Map<String, List<Coupon>> byUser = new HashMap<String, List<Coupon>>();
    private int nextId = 1;

    /** Gives the user a coupon: type "PAR" worth value coins, or "DISCOUNT" at value percent. */
    public synchronized int give(UserStore.User user, String type, int value) {
        Coupon c = new Coupon();
        c.id = nextId++;
        c.type = type;
        c.balance = "PAR".equals(type) ? value : 0;
        c.discount = "DISCOUNT".equals(type) ? value : 0;
        List<Coupon> mine = byUser.get(user.ggid);
        if (mine == null) {
            mine = new ArrayList<Coupon>();
            byUser.put(user.ggid, mine);
        }
        mine.add(c);
        return c.id;
    }

    /** The user's coupons as the fee list's couponsPurchaseInfos (DCCouponsPurchase JSON). */
    synchronized List<Object> of(UserStore.User user) {
        List<Object> list = new ArrayList<Object>();
        List<Coupon> mine = user == null ? null : byUser.get(user.ggid);
        if (mine != null) {
            for (Coupon c : mine) {
                Map<String, Object> m = Json.object();
                m.put("couponsId", c.id);
                m.put("name", "PAR".equals(c.type) ? c.balance + " coins off" : c.discount + "% of the price");
                m.put("type", c.type);
                m.put("balance", c.balance);
                m.put("discount", c.discount);
                list.add(m);
            }
        }
        return list;
    }

    /**
     * The coins an order of price costs with the user's coupon couponId (0 for none): 0 when a PAR
     * coupon covers it, the discounted price for a DISCOUNT coupon, the price otherwise. The
     * coupon is used up only if use is true.
     */
    synchronized int cost(UserStore.User user, int couponId, int price, boolean use) {
        List<Coupon> mine = byUser.get(user.ggid);
        if (mine != null) {
            for (Coupon c : mine) {
                if (c.id != couponId) {
                    continue;
                }
                int cost = "PAR".equals(c.type) ? (c.balance >= price ? 0 : price)
                        : (int) Math.round(price * c.discount / 100.0);
                if (use && cost < price) {
                    mine.remove(c);
                }
                return cost;
            }
        }
        return price;
    }
}
