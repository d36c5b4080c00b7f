/*
 * Stand-in for the app's book server (test code, not part of the app): rewards readers give a
 * book's author with their coins (funids 4644, 4642, 4643), kept in memory.
 */
package bookserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The replies are JSON text (the app reads them with PROTOCOL_JSON_PARSRE). A reward takes coins
 * only when the user's balance covers it, like an order.
 */
public class RewardReplies {

    public static final int FUNID_REWARD_SUBMIT = 4642;
    public static final int FUNID_REWARD_LIST = 4643;
    public static final int FUNID_REWARD_INFO = 4644;
    /** The least a reward may be (RewardDialog refuses a typed amount below it). */
    static final int MIN_AMOUNT = 50;
    /** RewardDialog's reply codes: 0 failed, 1 done, 3 below the least amount. */
    static final int FAILED = 0;
    static final int DONE = 1;
    static final int TOO_LITTLE = 3;

    static class Reward {
        int bookId;
        String ggid;
        String name;
        int amount;
        long time;
    }

    private final Catalog catalog;
    private final UserStore users;
    private final Replies replies;
    private final List<Reward> rewards = new ArrayList<Reward>();

    public RewardReplies(Catalog catalog, UserStore users, Replies replies) {
        this.catalog = catalog;
        this.users = users;
        this.replies = replies;
    }

    /** The reward funids; null for any other. */
    public byte[] reply(Request r, int funid) {
        switch (funid) {
            case FUNID_REWARD_INFO:
                return info(r);
            case FUNID_REWARD_SUBMIT:
                return submit(r);
            case FUNID_REWARD_LIST:
                return list(r);
            default:
                return null;
        }
    }

    /**
     * 4644 bookid: RecInfo JSON of the book's rewards: bookname, imgsrc, ranking (the book's place
     * among the catalogue's books by coins rewarded), tcount, wcount, mcount (rewards today, this
     * week, this month). null for an unknown book.
     */
    private byte[] info(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid"));
        if (book == null) {
            return null;
        }
        Map<String, Object> o = Json.object();
        o.put("bookid", book.id);
        o.put("bookname", book.name);
        o.put("imgsrc", Replies.coverUrl(r, book));
        o.put("ranking", ranking(book));
        o.put("tcount", count(book, Calendar.DAY_OF_YEAR));
        o.put("wcount", count(book, Calendar.WEEK_OF_YEAR));
        o.put("mcount", count(book, Calendar.MONTH));
        return Replies.json(o);
    }

    /**
     * 4642 bookid, amount: the reply is the code alone (RewardDialog reads a number): 1 when the
     * user's balance covered the amount and it was taken, 3 below the least amount, 0 otherwise.
     */
    private byte[] submit(Request r) {
        Catalog.Book book = catalog.book(r.getInt(0, "bookid"));
        UserStore.User user = replies.identify(r);
        int amount = r.getInt(0, "amount");
        int code;
        if (book == null || user == null) {
            code = FAILED;
        } else if (amount < MIN_AMOUNT) {
            code = TOO_LITTLE;
        } else if (!users.pay(user, amount, book.id, 0, 0)) {
            code = FAILED;
        } else {
            Reward reward = new Reward();
            reward.bookId = book.id;
            reward.ggid = user.ggid;
            reward.name = user.name;
            reward.amount = amount;
            reward.time = System.currentTimeMillis();
            synchronized (rewards) {
                rewards.add(reward);
            }
            code = DONE;
        }
        return Integer.toString(code).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * 4643 bookid: the book page's reward list: rewardcount, top (the largest rewards) and last
     * (the latest), each {ggid, username, givemoney, timetip}.
     */
    private byte[] list(Request r) {
        int bookId = r.getInt(0, "bookid");
        List<Reward> mine = rewardsOf(bookId);
        List<Reward> top = new ArrayList<Reward>(mine);
        java.util.Collections.sort(top, new java.util.Comparator<Reward>() {
            @Override
            public int compare(Reward a, Reward b) {
                return b.amount - a.amount;
            }
        });
        List<Object> topList = new ArrayList<Object>();
        for (Reward reward : top.subList(0, Math.min(3, top.size()))) {
            topList.add(entry(reward));
        }
        List<Object> lastList = new ArrayList<Object>();
        for (int i = mine.size() - 1; i >= Math.max(0, mine.size() - 3); i--) {
            lastList.add(entry(mine.get(i)));
        }
        Map<String, Object> o = Json.object();
        o.put("rewardcount", mine.size());
        o.put("top", topList);
        o.put("last", lastList);
        return Replies.json(o);
    }

    /** The rewards a book has had, oldest first. */
    public List<Reward> rewardsOf(int bookId) {
        List<Reward> mine = new ArrayList<Reward>();
        synchronized (rewards) {
            for (Reward reward : rewards) {
                if (reward.bookId == bookId) {
                    mine.add(reward);
                }
            }
        }
        return mine;
    }

    private static Map<String, Object> entry(Reward reward) {
        Map<String, Object> m = Json.object();
        m.put("ggid", reward.ggid);
        m.put("username", reward.name);
        m.put("givemoney", reward.amount);
        m.put("timetip", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(reward.time)));
        return m;
    }

    private int ranking(Catalog.Book book) {
        int mine = total(book.id);
        int place = 1;
        for (Catalog.Book other : catalog.books) {
            if (total(other.id) > mine) {
                place++;
            }
        }
        return place;
    }

    private int total(int bookId) {
        int sum = 0;
        for (Reward reward : rewardsOf(bookId)) {
            sum += reward.amount;
        }
        return sum;
    }

    /** The book's rewards in the current day, week or month (a Calendar field) of this year. */
    private int count(Catalog.Book book, int field) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        int n = 0;
        for (Reward reward : rewardsOf(book.id)) {
            then.setTimeInMillis(reward.time);
            if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(field) == now.get(field)) {
                n++;
            }
        }
        return n;
    }
}
