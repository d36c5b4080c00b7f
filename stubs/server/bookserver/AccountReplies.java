/*
 * Stand-in for the app's book server (test code, not part of the app): the account requests of
 * the account tab, the settings and the reading statistics, answered from what the server keeps
 * about each user.
 */
package bookserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reading time (a=experienceup / a=experiencedown), kept per user as the app reports it; a
 * password change (a=modifyPassword, the start config's url 19); feedback (a=feedback); book coupons
 * (/api/v1/coupons/collection/...); the
 * version check (funid 11) against the release the server offers, with its package under
 * /files/app/.
 */
public class AccountReplies {

    public static final int FUNID_VERSION = 11;
    /** How long a collected coupon stays valid. */
    static final long COUPON_LIFE = 30L * 24 * 3600 * 1000;

    /** Minutes read, as one a=experienceup reported them. */
    static class Reading {
        final long time;
        final int bookId;
        final int minutes;

        Reading(long time, int bookId, int minutes) {
            this.time = time;
            this.bookId = bookId;
            this.minutes = minutes;
        }
    }

    private final Catalog catalog;
    private final Replies replies;
    private final UserStore users;
    /** Feedback received, by account number (or device key when no one is signed in). */
    private final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
    /** Coupons collected, by account number: coupon id to the time it was collected. */
    private final Map<String, Map<Integer, Long>> coupons = new HashMap<String, Map<Integer, Long>>();
    private final Map<String, List<Reading>> readings = new HashMap<String, List<Reading>>();
    /** The release offered: none (code 0) until a test publishes one. */
    private int releaseCode;
    private String releaseName = "";
    private String releaseNotes = "";

    public AccountReplies(Catalog catalog, Replies replies, UserStore users) {
        this.catalog = catalog;
        this.replies = replies;
        this.users = users;
    }

    /**
     * c=Api&m=home&a=experienceup (ReadingUploadTask): read_duration (minutes), bookid. Kept for
     * the request's user; the reply (read with org.json) carries weekReadTime, the minutes of the
     * last seven days, and the reader's pop record (ReadingReplies.popInfo) when there is one.
     */
    public synchronized byte[] experienceUp(Request r, ReadingReplies reading) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return Replies.status(1, "not logged in");
        }
        int minutes = r.getInt(0, "read_duration");
        if (minutes > 0) {
            list(user).add(new Reading(System.currentTimeMillis(), r.getInt(0, "bookid"), minutes));
        }
        Map<String, Object> o = Replies.ok();
        o.put("weekReadTime", weekMinutes(user));
        String popInfo = reading.popInfo(r, user);
        if (popInfo != null) {
            o.put("popInfo", popInfo);
        }
        return Replies.json(o);
    }

    /** The minutes the user has reported in the last seven days. */
    public synchronized int weekMinutes(UserStore.User user) {
        int week = 0;
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        for (Reading reading : list(user)) {
            if (reading.time >= since) {
                week += reading.minutes;
            }
        }
        return week;
    }

    /**
     * c=Api&m=home&a=experiencedown: NewExperienceBean JSON (fastjson) of the request's user:
     * today_read_time and total_read_time in minutes, total_read_rook the books read,
     * favorite_read_time the hour read most, update_time (yyyyMMddHHmmss) of the last report,
     * hour_datas the minutes read in each hour of the day ("0" to "23").
     */
    public synchronized byte[] experienceDown(Request r) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return Replies.status(1, "not logged in");
        }
        Calendar today = Calendar.getInstance();
        int[] hours = new int[24];
        int todayMinutes = 0;
        int total = 0;
        long last = 0;
        Set<Integer> books = new HashSet<Integer>();
        for (Reading reading : list(user)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(reading.time);
            hours[c.get(Calendar.HOUR_OF_DAY)] += reading.minutes;
            if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                todayMinutes += reading.minutes;
            }
            total += reading.minutes;
            books.add(reading.bookId);
            last = Math.max(last, reading.time);
        }
        int favourite = -1;
        Map<String, Object> hourData = Json.object();
        for (int h = 0; h < 24; h++) {
            hourData.put(Integer.toString(h), hours[h]);
            if (hours[h] > 0 && (favourite < 0 || hours[h] > hours[favourite])) {
                favourite = h;
            }
        }
        Map<String, Object> o = Replies.ok();
        o.put("today_read_time", todayMinutes);
        o.put("total_read_time", total);
        o.put("total_read_rook", books.size());
        o.put("favorite_read_time", favourite < 0 ? "" : String.format("Most read from %02d:00 to %02d:00",
                favourite, (favourite + 1) % 24));
        o.put("update_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(last > 0 ? last
                : System.currentTimeMillis())));
        o.put("hour_datas", hourData);
        return Replies.json(o);
    }

    private List<Reading> list(UserStore.User user) {
        List<Reading> list = readings.get(user.ggid);
        if (list == null) {
            list = new ArrayList<Reading>();
            readings.put(user.ggid, list);
        }
        return list;
    }

    /** Offers a release of the app; only a test's own call does this. */
    public synchronized void publishRelease(int versionCode, String versionName, String notes) {
        releaseCode = versionCode;
        releaseName = versionName;
        releaseNotes = notes;
    }

    /**
     * funid 11 (ResponseParser.handleVersionCheck, read into the UpdateChecker's Bookmark): int
     * flag, int status (2 a newer release than the request's versioncode, 3 none), UTF the text,
     * UTF the link whose outx is the package's address.
     */
    public synchronized byte[] versionCheck(Request r) {
        boolean newer = releaseCode > r.getInt(0, "versioncode");
        String link = "";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (newer) {
                link = "funid=-2080&outx=" + URLEncoder.encode(r.base() + "/files/" + appFileName(), "UTF-8");
            }
            out.writeInt(0);
            out.writeInt(newer ? 2 : 3);
            out.writeUTF(newer ? "Version " + releaseName + " is out\n" + releaseNotes : "You have the latest version.");
            out.writeUTF(link);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** files/app/mbook-&lt;versionName&gt;.apk: the offered release's package, else null. */
    public synchronized byte[] appFile(String name) {
        if (releaseCode == 0 || !name.equals(appFileName())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            sb.append("mbook ").append(releaseName).append(" (").append(releaseCode).append(") ").append(i).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private String appFileName() {
        return "app/mbook-" + releaseName + ".apk";
    }

    /**
     * The start config's url 19 (ModifyPasswordDialog, read as a LoginResponse): FT_USER_GGID,
     * FT_USER_OLDPASS, FT_USER_NEWPASS. The message starts with 100 when the old password is the
     * user's and the new one is kept, 403 when the old one is wrong.
     */
    public byte[] modifyPassword(Request r) {
        UserStore.User user = users.get(r.get("FT_USER_GGID"));
        if (user == null) {
            user = replies.identify(r);
        }
        Map<String, Object> o = Json.object();
        synchronized (users) {
            if (user == null) {
                o.put("message", "404 no such user");
            } else if (!user.password.equals(r.get("FT_USER_OLDPASS"))) {
                o.put("message", "403 the current password is wrong");
            } else {
                user.password = r.get("FT_USER_NEWPASS");
                o.put("message", "100 password changed");
            }
        }
        return Replies.json(o);
    }

    /**
     * /api/v1/coupons/collection/: each paid book of the catalogue offers a coupon worth its price
     * (coupon id = book id). GET lists the request's user's coupons (BookCouponsRecordActivity:
     * data.unusedCoupons / usedCoupons / expiredCoupons, couponsDirection); POST .../&lt;id&gt;
     * collects one (CouponCollector: error.errorCode SUCCESS, COLLECTED or NO_EFFICIENT, data the
     * coupon's books). null when no one is signed in.
     */
    public synchronized byte[] coupons(Request r, String path) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return null;
        }
        Map<Integer, Long> mine = coupons.get(user.ggid);
        if (mine == null) {
            mine = new HashMap<Integer, Long>();
            coupons.put(user.ggid, mine);
        }
        String id = path.substring(path.indexOf("/collection") + "/collection".length()).replace("/", "");
        Map<String, Object> o = Json.object();
        if (id.length() > 0) {
            Catalog.Book book = couponBook(id);
            String code = book == null ? "NO_EFFICIENT" : mine.containsKey(book.id) ? "COLLECTED" : "SUCCESS";
            if ("SUCCESS".equals(code)) {
                mine.put(book.id, System.currentTimeMillis());
            }
            List<Object> books = new ArrayList<Object>();
            if (book != null) {
                Map<String, Object> b = Json.object();
                b.put("bookId", book.id);
                b.put("bookName", book.name);
                b.put("bookCover", Replies.coverUrl(r, book));
                books.add(b);
            }
            return Replies.error(code, "", books);
        }
        List<Object> unused = new ArrayList<Object>();
        List<Object> expired = new ArrayList<Object>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (Map.Entry<Integer, Long> e : mine.entrySet()) {
            Catalog.Book book = catalog.book(e.getKey());
            long expires = e.getValue() + COUPON_LIFE;
            Map<String, Object> c = Json.object();
            c.put("couponsId", book.id);
            c.put("name", book.name);
            c.put("type", "PAR");
            c.put("parValue", book.price);
            c.put("discount", 0);
            c.put("efficientTime", day.format(new Date(e.getValue())));
            c.put("expireTime", day.format(new Date(expires)));
            Map<String, Object> b = Json.object();
            b.put("bookId", book.id);
            b.put("bookName", book.name);
            List<Object> books = new ArrayList<Object>();
            books.add(b);
            c.put("couponsBooks", books);
            (expires < System.currentTimeMillis() ? expired : unused).add(c);
        }
        Map<String, Object> data = Json.object();
        data.put("couponsDirection", "A coupon pays for the book it names, for 30 days.");
        data.put("unusedCoupons", unused);
        data.put("usedCoupons", new ArrayList<Object>());
        data.put("expiredCoupons", expired);
        o.put("data", data);
        return Replies.json(o);
    }

    private Catalog.Book couponBook(String id) {
        try {
            Catalog.Book book = catalog.book(Integer.parseInt(id));
            return book == null || book.free ? null : book;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** c=Api&m=home&a=feedback: content (the screen's tags, text and contact). Kept; status_code 0. */
    public synchronized byte[] feedback(Request r) {
        String content = r.get("content");
        if (content.length() == 0) {
            return Replies.status(1, "no content");
        }
        UserStore.User user = replies.identify(r);
        String from = user == null ? Replies.deviceKey(r) : user.ggid;
        List<String> list = feedback.get(from);
        if (list == null) {
            list = new ArrayList<String>();
            feedback.put(from, list);
        }
        list.add(content);
        return Replies.status(0, "received");
    }

    /** The feedback received from an account (or a device key), oldest first. */
    public synchronized List<String> feedbackFrom(String ggidOrDevice) {
        List<String> list = feedback.get(ggidOrDevice);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
